package com.cyrorel.data;

public class PaymentParams {

    public int platformId;
}
