-- Tablas propias del sustituto del servicio web (stubs/java/ServicioWeb.java)
CREATE DATABASE IF NOT EXISTS webservice;

-- Empresas en el orden de conectar()
CREATE TABLE IF NOT EXISTS webservice.empresas (
    sisudn INT PRIMARY KEY,
    Nombre VARCHAR(100) NOT NULL
);
INSERT IGNORE INTO webservice.empresas VALUES (1,'GM Panindicuaro'),(2,'GM Santa'),(3,'GM Tinga'),(4,'GM Villa');

-- Usuarios que inician sesión, pass es el SHA-1 en hexadecimal
CREATE TABLE IF NOT EXISTS webservice.usuarios (
    usuario VARCHAR(50) NOT NULL,
    pass CHAR(40) NOT NULL,
    sisudn INT NOT NULL,
    PRIMARY KEY (usuario, sisudn)
);

CREATE TABLE IF NOT EXISTS webservice.asistencias (
    id INT AUTO_INCREMENT PRIMARY KEY,
    sisudn INT NOT NULL,
    empid INT NOT NULL,
    fecha DATETIME NOT NULL DEFAULT CURRENT_TIMESTAMP
);
