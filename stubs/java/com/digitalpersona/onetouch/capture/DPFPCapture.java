// Sustituto del lector de huellas del SDK DigitalPersona One Touch: mientras captura, cada archivo de imagen
// que aparece en la carpeta de la propiedad lector.carpeta (por omisión "lector") es un toque del dedo
package com.digitalpersona.onetouch.capture;

import com.digitalpersona.onetouch.DPFPSample;
import com.digitalpersona.onetouch.capture.event.DPFPDataAdapter;
import com.digitalpersona.onetouch.capture.event.DPFPDataEvent;
import com.digitalpersona.onetouch.capture.event.DPFPErrorAdapter;
import com.digitalpersona.onetouch.capture.event.DPFPErrorEvent;
import com.digitalpersona.onetouch.capture.event.DPFPReaderStatusAdapter;
import com.digitalpersona.onetouch.capture.event.DPFPReaderStatusEvent;
import com.digitalpersona.onetouch.capture.event.DPFPSensorAdapter;
import com.digitalpersona.onetouch.capture.event.DPFPSensorEvent;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class DPFPCapture {
    private final List<DPFPDataAdapter> datos = new CopyOnWriteArrayList<DPFPDataAdapter>();
    private final List<DPFPReaderStatusAdapter> estados = new CopyOnWriteArrayList<DPFPReaderStatusAdapter>();
    private final List<DPFPSensorAdapter> sensores = new CopyOnWriteArrayList<DPFPSensorAdapter>();
    private final List<DPFPErrorAdapter> errores = new CopyOnWriteArrayList<DPFPErrorAdapter>();
    private volatile Thread hilo;//Hilo del lector mientras captura

    public void addDataListener(DPFPDataAdapter l){ datos.add(l); }
    public void addReaderStatusListener(DPFPReaderStatusAdapter l){ estados.add(l); }
    public void addSensorListener(DPFPSensorAdapter l){ sensores.add(l); }
    public void addErrorListener(DPFPErrorAdapter l){ errores.add(l); }

    public void startCapture(){
        final File carpeta = new File(System.getProperty("lector.carpeta", "lector"));
        hilo = new Thread(new Runnable(){
            public void run(){
                leer(carpeta);
            }
        });
        hilo.setDaemon(true);
        hilo.start();
    }
    public void stopCapture(){
        hilo = null;
    }
    private void leer(File carpeta){
        if(!carpeta.isDirectory()){
            for(DPFPReaderStatusAdapter l : estados) l.readerDisconnected(new DPFPReaderStatusEvent());
            return;
        }
        for(DPFPReaderStatusAdapter l : estados) l.readerConnected(new DPFPReaderStatusEvent());
        while(hilo == Thread.currentThread()){
            File[] archivos = carpeta.listFiles();
            Arrays.sort(archivos);
            for(int i = 0; i < archivos.length && hilo == Thread.currentThread(); i++)
                if(archivos[i].isFile())
                    tocar(archivos[i]);
            try{
                Thread.sleep(200);
            }catch(InterruptedException e){
                return;
            }
        }
    }
    private void tocar(File archivo){//Un archivo es un toque: dedo puesto, muestra, dedo quitado
        try{
            DPFPSample muestra = new DPFPSample(Files.readAllBytes(archivo.toPath()));
            for(DPFPSensorAdapter l : sensores) l.fingerTouched(new DPFPSensorEvent());
            for(DPFPDataAdapter l : datos) l.dataAcquired(new DPFPDataEvent(muestra));
            for(DPFPSensorAdapter l : sensores) l.fingerGone(new DPFPSensorEvent());
        }catch(IOException e){
            for(DPFPErrorAdapter l : errores) l.errorReader(new DPFPErrorEvent(e.toString()));
        }
        archivo.delete();
    }
}
