package com.brarera.iqos.main.events.models;

//Update user coupons
public class CouponsUpdateEvent {}
