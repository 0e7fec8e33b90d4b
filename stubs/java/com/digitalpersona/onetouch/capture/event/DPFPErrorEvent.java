// Sustituto del SDK DigitalPersona One Touch: evento de un error del lector
package com.digitalpersona.onetouch.capture.event;

public class DPFPErrorEvent {
    private final String error;

    public DPFPErrorEvent(String error){
        this.error = error;
    }
    public String getError(){
        return error;
    }
}
