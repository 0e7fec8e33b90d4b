// Sustituto del SDK DigitalPersona One Touch: extrae las características con SourceAFIS
package com.digitalpersona.onetouch.processing;

import com.digitalpersona.onetouch.DPFPDataPurpose;
import com.digitalpersona.onetouch.DPFPFeatureSet;
import com.digitalpersona.onetouch.DPFPSample;
import com.machinezoo.sourceafis.FingerprintImage;
import com.machinezoo.sourceafis.FingerprintTemplate;

public class DPFPFeatureExtraction {
    public DPFPFeatureSet createFeatureSet(DPFPSample sample, DPFPDataPurpose purpose) throws DPFPImageQualityException{
        try{
            return new DPFPFeatureSet(new FingerprintTemplate(new FingerprintImage(sample.getImagen())));
        }catch(RuntimeException e){//La muestra no es una imagen legible
            throw new DPFPImageQualityException(e.getMessage());
        }
    }
}
