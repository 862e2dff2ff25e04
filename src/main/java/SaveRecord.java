import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Date;

import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

public final class SaveRecord {

    public short[] levels = {0, 0};
    public String recordName = "";
    public String nickname = "";
    public String password = "";
    public String token = "";
    public String savedTime = "";
    public short stage;

    /**
     * The record holds three shorts and then four UTF strings, in this order. save must write the
     * same layout.
     */
    public SaveRecord(String recordName, String nickname) {
        this.recordName = recordName;
		// An empty nickname keeps the default, and a stored record overrides it anyway.
		if (!nickname.equals(""))
			this.nickname = nickname;

        RecordStore rs = null;
        RecordEnumeration re = null;
        try {
            rs = RecordStore.openRecordStore(this.recordName + "Pendekar3g", true);
            re = rs.enumerateRecords(null, null, true);

            byte[] data = rs.getRecord(re.nextRecordId());

            ByteArrayInputStream bais = new ByteArrayInputStream(data);
            DataInputStream dis = new DataInputStream(bais);

            levels[0] = dis.readShort();
            levels[1] = dis.readShort();
            stage = dis.readShort();
			this.savedTime = dis.readUTF();
            this.nickname = dis.readUTF();
            this.password = dis.readUTF();
            this.token = dis.readUTF();

            rs.closeRecordStore();
        } catch (Exception e) {
            //Records not present, so create empty records
	        try {
	            ByteArrayOutputStream baos = new ByteArrayOutputStream();
	            DataOutputStream dos = new DataOutputStream(baos);

	            dos.writeShort(levels[0]);
	            dos.writeShort(levels[1]);
	            dos.writeShort(0);
				this.savedTime = new Date().getTime()+"";
				dos.writeUTF(this.savedTime);
	            dos.writeUTF(this.nickname);
	            dos.writeUTF(this.password);
	            dos.writeUTF(this.token);

	            dos.flush();
	            dos.close();
	            byte[] data = baos.toByteArray();

	            rs.addRecord(data, 0, data.length);

	        } catch (Exception ex) {

	        }
        } finally {
            if (rs != null) {
                try {
                    rs.closeRecordStore();
                } catch (Exception e) {
                }
            }
        }
    }

    public final void save(int dw,int dh,String dx,String dy) {
        // levels[0] keeps the highest dw seen and levels[1] the latest one. Values outside the
        // short range throw NumberFormatException before the try block, so the exception reaches
        // the caller.
        if (dw>levels[0]) levels[0] = Short.parseShort(""+dw);
        levels[1] = Short.parseShort(""+dw);
        stage = Short.parseShort(""+dh);
        nickname = dx;
        password = dy;
	    token = token;
        RecordStore rs = null;
        
        try {
            rs = RecordStore.openRecordStore(recordName + "Pendekar3g", true);
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            DataOutputStream dos = new DataOutputStream(baos);

            dos.writeShort(levels[0]);
            dos.writeShort(levels[1]);
            dos.writeShort(stage);
            // savedTime is written back unchanged, so it keeps the creation or load time.
            dos.writeUTF(this.savedTime);
            dos.writeUTF(this.nickname);
            dos.writeUTF(this.password);
            dos.writeUTF(this.token);

            dos.flush();
            dos.close();
            byte[] data = baos.toByteArray();

            // Record id 1 is the first record added to a new store, which is the one the
            // constructor writes.
            rs.setRecord(1, data, 0, data.length);
        } catch (Exception ex) {

        } finally {
            if (rs != null) {
                try {
                    rs.closeRecordStore();
                } catch (Exception e) {
                }
            }
        }
    }
}
