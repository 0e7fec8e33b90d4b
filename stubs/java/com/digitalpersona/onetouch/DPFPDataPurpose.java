// Sustituto del SDK DigitalPersona One Touch: para qué se extraen las características
package com.digitalpersona.onetouch;

public enum DPFPDataPurpose {
    DATA_PURPOSE_ENROLLMENT,
    DATA_PURPOSE_VERIFICATION
}
