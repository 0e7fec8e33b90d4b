// Sustituto del SDK DigitalPersona One Touch: evento del lector conectado o desconectado
package com.digitalpersona.onetouch.capture.event;

public class DPFPReaderStatusEvent {
}
