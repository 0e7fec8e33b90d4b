// Sustituto del SDK DigitalPersona One Touch: recibe si el lector está conectado
package com.digitalpersona.onetouch.capture.event;

public class DPFPReaderStatusAdapter {
    public void readerConnected(DPFPReaderStatusEvent e){}
    public void readerDisconnected(DPFPReaderStatusEvent e){}
}
