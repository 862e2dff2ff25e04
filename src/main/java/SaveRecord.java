/*
 * Keeps one player's score record in an RMS record store named after recordName. The constructor
 * reads the first enumerated record into the fields in a fixed order: best score, latest score and
 * upload state as shorts, then saved time, nickname, phone number and token as UTF strings. If
 * that read fails, it tries to add a fresh record with zero scores. save updates the fields and
 * overwrites record id 1 with the same layout. The read and write orders must therefore stay
 * identical.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Date;

import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

public final class SaveRecord {

    public short[] points = {0, 0};
    public String recordName = "";
    public String nickname = "";
    public String phoneNumber = "";
    public String token = "";
    public String savedTime = "";
    public short uploaded;

    public SaveRecord(String recordName, String nickname) {
        this.recordName = recordName;
		// An empty nickname keeps the default empty string, and a successfully read record
		// replaces either value.
		if (!nickname.equals(""))
			this.nickname = nickname;

        RecordStore rs = null;
        RecordEnumeration re = null;
        try {
            rs = RecordStore.openRecordStore(this.recordName + "Pendekar3g", true);
            // The enumeration is unfiltered and unsorted, and only the first id it returns is
            // read.
            re = rs.enumerateRecords(null, null, true);

            // nextRecordId throws on an empty store, which sends control to the fallback that
            // creates the first record.
            byte[] data = rs.getRecord(re.nextRecordId());

            ByteArrayInputStream bais = new ByteArrayInputStream(data);
            DataInputStream dis = new DataInputStream(bais);

            points[0] = dis.readShort();
            points[1] = dis.readShort();
            uploaded = dis.readShort();
			this.savedTime = dis.readUTF();
            this.nickname = dis.readUTF();
            this.phoneNumber = dis.readUTF();
            this.token = dis.readUTF();

            rs.closeRecordStore();
        } catch (Exception e) {
            //Records not present, so create empty records
	        try {
	            ByteArrayOutputStream baos = new ByteArrayOutputStream();
	            DataOutputStream dos = new DataOutputStream(baos);

	            dos.writeShort(points[0]);
	            dos.writeShort(points[1]);
	            dos.writeShort(0);
				// savedTime is stamped as milliseconds in decimal only when a record is created.
				// save writes back the loaded value unchanged.
				this.savedTime = new Date().getTime()+"";
				dos.writeUTF(this.savedTime);
	            dos.writeUTF(this.nickname);
	            dos.writeUTF(this.phoneNumber);
	            dos.writeUTF(this.token);

	            dos.flush();
	            dos.close();
	            byte[] data = baos.toByteArray();

	            // In a store that was just created this record gets id 1, which is the id save
	            // overwrites.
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

    public final void save(int score,int uploadState,String newNickname,String newPhoneNumber) {
        // points[0] keeps the highest score seen and points[1] the latest one. Values outside the
        // short range throw NumberFormatException before the try block, so the exception reaches
        // the caller.
        if (score>points[0]) points[0] = Short.parseShort(""+score);
        points[1] = Short.parseShort(""+score);
        uploaded = Short.parseShort(""+uploadState);
        nickname = newNickname;
        phoneNumber = newPhoneNumber;
        RecordStore rs = null;
        
        try {
            rs = RecordStore.openRecordStore(recordName + "Pendekar3g", true);
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            DataOutputStream dos = new DataOutputStream(baos);

            dos.writeShort(points[0]);
            dos.writeShort(points[1]);
            dos.writeShort(uploaded);
            dos.writeUTF(this.savedTime);
            dos.writeUTF(this.nickname);
            dos.writeUTF(this.phoneNumber);
            // token is not a parameter of save, so whatever was assigned to the field directly,
            // for example by the login handler, is what gets stored.
            dos.writeUTF(this.token);

            dos.flush();
            dos.close();
            byte[] data = baos.toByteArray();

            // A failure here is silently dropped, but the fields in memory have already been
            // updated.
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
