// Sustituto del SDK DigitalPersona One Touch: resultado de una verificación
package com.digitalpersona.onetouch.verification;

public class DPFPVerificationResult {
    private final boolean verificado;

    public DPFPVerificationResult(boolean verificado){
        this.verificado = verificado;
    }
    public boolean isVerified(){
        return verificado;
    }
}
