interface com.prilevik.pvrservice.IClientListener;
interface com.prilevik.pvrservice.IClientStatusCallback;
interface com.prilevik.pvrservice.IDisplayInterruptCallback;
parcelable android.os.Bundle;
