// Sustituto del SDK DigitalPersona One Touch: un solo objeto hace de las seis fábricas
package com.digitalpersona.onetouch;

import com.digitalpersona.onetouch.capture.DPFPCapture;
import com.digitalpersona.onetouch.processing.DPFPEnrollment;
import com.digitalpersona.onetouch.processing.DPFPFeatureExtraction;
import com.digitalpersona.onetouch.verification.DPFPVerification;
import com.machinezoo.sourceafis.FingerprintTemplate;

import java.awt.Image;
import java.io.ByteArrayInputStream;
import java.io.IOException;

import javax.imageio.ImageIO;

public class DPFPGlobal {
    private static final DPFPGlobal fabrica = new DPFPGlobal();

    public static DPFPGlobal getCaptureFactory(){ return fabrica; }
    public static DPFPGlobal getEnrollmentFactory(){ return fabrica; }
    public static DPFPGlobal getVerificationFactory(){ return fabrica; }
    public static DPFPGlobal getFeatureExtractionFactory(){ return fabrica; }
    public static DPFPGlobal getSampleConversionFactory(){ return fabrica; }
    public static DPFPGlobal getTemplateFactory(){ return fabrica; }

    public DPFPCapture createCapture(){
        return new DPFPCapture();
    }
    public DPFPEnrollment createEnrollment(){
        return new DPFPEnrollment();
    }
    public DPFPVerification createVerification(){
        return new DPFPVerification();
    }
    public DPFPFeatureExtraction createFeatureExtraction(){
        return new DPFPFeatureExtraction();
    }
    public Image createImage(DPFPSample sample){//Decodifica la imagen de la muestra
        try{
            return ImageIO.read(new ByteArrayInputStream(sample.getImagen()));
        }catch(IOException e){
            return null;
        }
    }
    public DPFPTemplate createTemplate(byte[] datos){//Lee una plantilla guardada con serialize()
        return new DPFPTemplate(new FingerprintTemplate(datos));
    }
}
