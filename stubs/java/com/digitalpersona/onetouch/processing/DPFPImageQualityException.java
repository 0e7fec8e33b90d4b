// Sustituto del SDK DigitalPersona One Touch: la muestra no sirve para extraer características
package com.digitalpersona.onetouch.processing;

public class DPFPImageQualityException extends Exception {
    public DPFPImageQualityException(String mensaje){
        super(mensaje);
    }
}
