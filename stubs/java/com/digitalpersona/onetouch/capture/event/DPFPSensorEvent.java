// Sustituto del SDK DigitalPersona One Touch: evento del dedo puesto o quitado
package com.digitalpersona.onetouch.capture.event;

public class DPFPSensorEvent {
}
