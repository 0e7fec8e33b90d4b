// Sustituto del SDK DigitalPersona One Touch: evento de una muestra capturada
package com.digitalpersona.onetouch.capture.event;

import com.digitalpersona.onetouch.DPFPSample;

public class DPFPDataEvent {
    private final DPFPSample sample;

    public DPFPDataEvent(DPFPSample sample){
        this.sample = sample;
    }
    public DPFPSample getSample(){
        return sample;
    }
}
