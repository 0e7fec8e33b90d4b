-- Bases de datos de las empresas que nombra conectar(): sisudn 1 a 4
CREATE DATABASE IF NOT EXISTS gmpanindicuaro;
CREATE DATABASE IF NOT EXISTS gmsanta;
CREATE DATABASE IF NOT EXISTS gmtinga;
CREATE DATABASE IF NOT EXISTS gmvilla;

-- Empleados de cada empresa con su plantilla de huella
CREATE TABLE IF NOT EXISTS gmpanindicuaro.sisusuarios (
    empid INT PRIMARY KEY,
    sisudn INT NOT NULL,
    empnombre VARCHAR(100) NOT NULL,
    empstatus INT NOT NULL DEFAULT 1,
    HuellaDigital BLOB
);
CREATE TABLE IF NOT EXISTS gmsanta.sisusuarios LIKE gmpanindicuaro.sisusuarios;
CREATE TABLE IF NOT EXISTS gmtinga.sisusuarios LIKE gmpanindicuaro.sisusuarios;
CREATE TABLE IF NOT EXISTS gmvilla.sisusuarios LIKE gmpanindicuaro.sisusuarios;
