// Sustituto del SDK DigitalPersona One Touch: recibe cuando el dedo se pone o se quita
package com.digitalpersona.onetouch.capture.event;

public class DPFPSensorAdapter {
    public void fingerTouched(DPFPSensorEvent e){}
    public void fingerGone(DPFPSensorEvent e){}
}
