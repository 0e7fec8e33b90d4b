// Sustituto del SDK DigitalPersona One Touch: recibe las muestras del lector
package com.digitalpersona.onetouch.capture.event;

public class DPFPDataAdapter {
    public void dataAcquired(DPFPDataEvent e){}
}
