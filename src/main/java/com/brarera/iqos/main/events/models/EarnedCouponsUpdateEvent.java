package com.brarera.iqos.main.events.models;

//Update user earned coupons
public class EarnedCouponsUpdateEvent {}
