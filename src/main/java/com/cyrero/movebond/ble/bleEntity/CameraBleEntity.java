/*
 * Camera control commands exchanged over BLE: open, capture, exit and their success or failure
 * replies. In the code shown, every command method returns null, and the parse methods read
 * nothing from their buffers.
 */
package com.cyrero.movebond.ble.bleEntity;

public class CameraBleEntity extends BaseBleEntity{
    public byte[] makeOpenCameraCommand(){
        return null;
    }



    public byte[] makeCaptureCameraCommand(){
        return null;
    }


    public byte[] openFailCameraCommand(){
        return null;
    }

    public byte[] captureFailCommand(){
        return null;
    }

    public byte[] openSuccessCameraCommand(){
        return  null;
    }

    public byte[] captureSuccessCommand(){
        return null;
    }


    public byte[] makeExitCameraCommand(){
        return  null;
    }

    public byte[] closeSuccessCameraCommand(){
        return null;
    }

    public void parseExitCameraByte(byte[]buffer){
    }

    public void parseOpenCameraByte(byte[]buffer){

    }

    public void parseCaptureCameraCommand(){

    }
}
