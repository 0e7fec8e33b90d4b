// Sustituto del SDK DigitalPersona One Touch: la plantilla inscrita es una plantilla SourceAFIS
package com.digitalpersona.onetouch;

import com.machinezoo.sourceafis.FingerprintTemplate;

public class DPFPTemplate {
    private final FingerprintTemplate plantilla;

    public DPFPTemplate(FingerprintTemplate plantilla){
        this.plantilla = plantilla;
    }
    public FingerprintTemplate getPlantilla(){
        return plantilla;
    }
    public byte[] serialize(){
        return plantilla.toByteArray();
    }
}
