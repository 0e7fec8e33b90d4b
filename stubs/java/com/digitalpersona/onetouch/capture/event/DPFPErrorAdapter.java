// Sustituto del SDK DigitalPersona One Touch: recibe los errores del lector
package com.digitalpersona.onetouch.capture.event;

public class DPFPErrorAdapter {
    public void errorReader(DPFPErrorEvent e){}
}
