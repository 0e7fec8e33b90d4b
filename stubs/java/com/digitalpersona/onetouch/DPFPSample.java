// Sustituto del SDK DigitalPersona One Touch: la muestra guarda los bytes de la imagen leída
package com.digitalpersona.onetouch;

public class DPFPSample {
    private final byte[] imagen;

    public DPFPSample(byte[] imagen){
        this.imagen = imagen;
    }
    public byte[] getImagen(){
        return imagen;
    }
}
