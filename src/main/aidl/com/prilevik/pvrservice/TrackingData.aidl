package com.prilevik.pvrservice;

parcelable TrackingData;
