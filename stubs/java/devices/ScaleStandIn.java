package devices;

import java.util.UUID;

/**
 * Stand-in for the MelvaLio body-fat scale, which only advertises: its
 * advertisement carries a manufacturer block whose first byte 02 is the first "02" of the
 * record's hex, followed (counting that byte as 0) by [4-5] weight x 10 big-endian, [6-7]
 * impedance in ohms, [8] flags (bit 1 stable, bit 0 overweight), [11] battery status, and then the
 * name "MelvaLio".
 */
public class ScaleStandIn extends Meter {
    private float weight;
    private int impedance;
    private boolean stable;
    private boolean overweight;

    public ScaleStandIn() {
        super("MelvaLio", "00:11:22:33:44:03");
    }

    /**
     * kg and ohms (500 to 700 for a full body composition); stable marks the settled reading.
     */
    public synchronized void setMeasurement(float weight, int impedance, boolean stable) {
        this.weight = weight;
        this.impedance = impedance;
        this.stable = stable;
    }

    public synchronized void setOverweight(boolean overweight) {
        this.overweight = overweight;
    }

    @Override
    public synchronized byte[] getScanRecord() {
        byte[] name = getName().getBytes();
        byte[] record = new byte[16 + 2 + name.length];
        int weightTenths = Math.round(weight * 10);
        record[0] = 0x0F;
        record[1] = (byte) 0xFF;
        record[2] = 0x02;
        record[2 + 4] = (byte) (weightTenths >> 8);
        record[2 + 5] = (byte) weightTenths;
        record[2 + 6] = (byte) (impedance >> 8);
        record[2 + 7] = (byte) impedance;
        record[2 + 8] = (byte) ((stable ? 0x02 : 0) | (overweight ? 0x01 : 0));
        record[2 + 11] = 0x05;
        record[16] = (byte) (name.length + 1);
        record[17] = 0x09;
        System.arraycopy(name, 0, record, 18, name.length);
        return record;
    }

    @Override
    public void onWrite(UUID characteristic, byte[] value) {
    }
}
