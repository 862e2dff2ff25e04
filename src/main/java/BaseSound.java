/**
 * Holds the tone data for the game's sound players, plus a default player that plays nothing.
 * Construction sets enabled and turns ten hex strings, through hexToBytes, into the static
 * soundData table at indices 0 to 9. SoundPlayer's constructor runs this one implicitly before it
 * builds Sound objects from that table. The play2 and stop2 bodies here are empty, so a plain
 * BaseSound stays silent.
 */
public class BaseSound {    
    public boolean enabled = false;
    public static byte[][] soundData;
    public BaseSound(){
        enabled=true;
        try{
            byte[] sound1 = hexToBytes("024A3A55A5B9D1C9BC04006B16CAEA22C4906166108198288B12418A24C490628B309308B12658A22C4996186196288B1241859A660A22C4906289312418A22C4906288B5266059000");
            byte[] sound2 = hexToBytes("024A3A618DBDB9D1A5B9D59404003B18CAE65AA23024924C2CC24C22C24C22C24C22C4996186196288B0930B309308B1265861859800");
            byte[] sound3 = hexToBytes("024A3A594D95B1958DD004000D28CAEB22C22800");
            byte[] sound4 = hexToBytes("024A3A4DDDA5B804002D1CCAE65AA2302C42CC4906288B12418658418A22C490628B2000");
            byte[] sound5 = hexToBytes("024A3A51B1BDCDD004004916CAEA22C4906166108198288B12418A24C490628B309308B12658A25023049B819817816814A12A11A1B40000");
            byte[] sound6 = hexToBytes("024A3A5995B991A5B99C04002718CAE650A2282C822824828C24C22849B61961B4196186162000");
            byte[] sound7 = hexToBytes("024A3A51B995E1D004001D18CAE65AA23024924C2CC24C22C24C49B20000");
            byte[] sound8 = hexToBytes("024A3A5541D5B98DA004000920CAE62000");
            byte[] sound9 = hexToBytes("024A3A512DA58DAC04000920CAE4E000");
            byte[] sound10 = hexToBytes("024A3A694DD5C195C941BDDD95C804001B20CAE620A2702B02D03102702B0350350000");
            // The table is built only after all ten conversions succeed, so a bad string leaves
            // soundData at its previous value, which is null on first construction.
            soundData = new byte[10][];
            soundData[0] = sound1;
            soundData[1] = sound2;
            soundData[2] = sound3;
            soundData[3] = sound4;
            soundData[4] = sound5;
            soundData[5] = sound6;
            soundData[6] = sound7;
            soundData[7] = sound8;
            soundData[8] = sound9;
            soundData[9] = sound10;
        } catch(Exception e){
            System.out.println("Sound not supported");
        }
    }
    
    public void play2(int nbSound, int volume, int delay_interval, int loop) {
    }    
    public void stop2(int nbSound,int running) {
    }
    
    /**
     * Each pair of characters becomes one byte through a radix-16 parseInt and a narrowing cast,
     * so "7F" gives 127 and "FF" gives 255, stored as -1. An odd length, or any pair that is
     * rejected, raises a plain Exception. An empty string returns an empty array.
     */
    public static final byte[] hexToBytes(final String s) throws Exception {
        if((s.length() % 2 != 0)) {
            throw new Exception("Must be an even number of hex digits");
        }
        final byte[] b = new byte[s.length() / 2];
        String digits;
        int digit;
        for (int i = 0; i < b.length; ++i) {
            digits = s.substring(i * 2, (i * 2) + 2);
            // parseInt accepts a sign, so a pair such as "-1" has to be refused here explicitly.
            if(digits.charAt(0) == '-')
                throw new Exception("Invalid hex digit: " + digits.charAt(0));
            try {
                digit = Integer.parseInt(digits, 16);
            } catch(NumberFormatException e) {
                throw new Exception("Invalid hex digits: " + digits);
            }
            b[i] = (byte) digit;
        }
        return b;
    }
}
