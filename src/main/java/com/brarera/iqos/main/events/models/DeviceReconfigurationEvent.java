package com.brarera.iqos.main.events.models;

//Model for reconfiguration of device after getting new data from web
public class DeviceReconfigurationEvent {}
