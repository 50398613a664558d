package com.prilevik.pvrservice;

parcelable DeviceInfo;
