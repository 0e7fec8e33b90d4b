// Sustituto del SDK DigitalPersona One Touch: la inscripción junta cuatro muestras que deben coincidir con la primera
package com.digitalpersona.onetouch.processing;

import com.digitalpersona.onetouch.DPFPFeatureSet;
import com.digitalpersona.onetouch.DPFPTemplate;
import com.digitalpersona.onetouch.verification.DPFPVerification;

import java.util.ArrayList;
import java.util.List;

public class DPFPEnrollment {
    public enum TemplateStatus { TEMPLATE_STATUS_INSUFFICIENT, TEMPLATE_STATUS_READY, TEMPLATE_STATUS_FAILED }
    private static final int MUESTRAS = 4;//Muestras necesarias para la plantilla
    private final List<DPFPFeatureSet> muestras = new ArrayList<DPFPFeatureSet>();

    public void addFeatures(DPFPFeatureSet features) throws DPFPImageQualityException{
        muestras.add(features);
    }
    public int getFeaturesNeeded(){
        return Math.max(0, MUESTRAS - muestras.size());
    }
    public void clear(){
        muestras.clear();
    }
    public TemplateStatus getTemplateStatus(){
        if(muestras.size() < MUESTRAS)
            return TemplateStatus.TEMPLATE_STATUS_INSUFFICIENT;
        for(DPFPFeatureSet muestra : muestras)
            if(!new DPFPVerification().verify(muestra, getTemplate()).isVerified())
                return TemplateStatus.TEMPLATE_STATUS_FAILED;
        return TemplateStatus.TEMPLATE_STATUS_READY;
    }
    public DPFPTemplate getTemplate(){//La plantilla es la de la primera muestra
        return new DPFPTemplate(muestras.get(0).getPlantilla());
    }
}
