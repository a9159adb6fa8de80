/*
 * Music control messages over BLE; the only state is the play state, which
 * makePlayStateIpodCommand encodes as one byte and parsePlayStateIpodCommand decodes.
 */
package com.cyrero.movebond.ble.bleEntity;

public class MusicBleEntity extends BaseBleEntity {


    /**
     * Holds MUSIC_PLAYING (1) or MUSIC_STOPING (0), though decoding accepts any value from 0 to
     * 255.
     */
    private int musicPlaySate;
    public static final int MUSIC_PLAYING = 1;
    public static final int MUSIC_STOPING = 0;


    public int getMusicPlaySate() {
        return musicPlaySate;
    }

    public void setMusicPlaySate(int musicPlaySate) {
        this.musicPlaySate = musicPlaySate;
    }



    public byte[] makeOpenIpodCommand() {
        return null;
    }

    public void parseOpenIpodByte(byte[]buffer) {
    }



    public byte[] makePlayStateIpodCommand() {
        // Keeps only the low 8 bits, so MUSIC_PLAYING gives {0x01} and a state of 257 would also
        // give {0x01}.
        byte result[] = {(byte)(musicPlaySate&0xff)};
        return result;
    }

    public void parsePlayStateIpodCommand(byte[]buffer) {
        if(buffer !=null&&buffer.length>0){
            // Masking with 0xff reads the byte as unsigned, so 0xFF becomes 255 rather than -1; a
            // null or empty buffer leaves the state unchanged.
            musicPlaySate = buffer[0]&0xff;
        }
    }



    public byte[] makeInterruptIpodCommand() {
        return null;
    }

    public byte[] makeStopIpodCommand() {
        return null;
    }

    public void parseStopIpodByte(byte[]buffer) {
    }


    public byte[] makePlayIpodCommand() {
        return null;
    }

    public void parsePlayIpodByte(byte[]buffer) {
    }



    public byte[] makeNextIpodCommand() {
        return null;
    }

    public void parseNextIpodByte(byte[]buffer) {
    }

}
