// Sustituto del SDK DigitalPersona One Touch: compara características y plantilla con SourceAFIS
package com.digitalpersona.onetouch.verification;

import com.digitalpersona.onetouch.DPFPFeatureSet;
import com.digitalpersona.onetouch.DPFPTemplate;
import com.machinezoo.sourceafis.FingerprintMatcher;

public class DPFPVerification {
    private static final double UMBRAL = 40;//Puntaje mínimo para que coincidan

    public DPFPVerificationResult verify(DPFPFeatureSet features, DPFPTemplate template){
        double puntaje = new FingerprintMatcher(features.getPlantilla()).match(template.getPlantilla());
        return new DPFPVerificationResult(puntaje >= UMBRAL);
    }
}
