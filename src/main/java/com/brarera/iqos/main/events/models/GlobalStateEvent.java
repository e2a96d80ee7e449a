package com.brarera.iqos.main.events.models;

//New global state
public class GlobalStateEvent {}
