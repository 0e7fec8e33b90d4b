// Sustituto del SDK DigitalPersona One Touch: las características son la plantilla SourceAFIS de una muestra
package com.digitalpersona.onetouch;

import com.machinezoo.sourceafis.FingerprintTemplate;

public class DPFPFeatureSet {
    private final FingerprintTemplate plantilla;

    public DPFPFeatureSet(FingerprintTemplate plantilla){
        this.plantilla = plantilla;
    }
    public FingerprintTemplate getPlantilla(){
        return plantilla;
    }
}
