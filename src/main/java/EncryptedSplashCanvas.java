import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

public class EncryptedSplashCanvas extends Canvas implements Runnable {
    private Image image;
    public static MIDlet midlet;
    private int frameInterval;
    private long maxRunTime;
    private long elapsedTime;
    private byte expectedVersion = 2;
    private final byte[] rc4State = new byte[256];
    private int rc4I;
    private int rc4J;
    private int hashA;
    private int hashB;
    private int hashC;
    private int hashD;
    private int hashE;
    private long byteCount;
    private int bufferLen;
    private byte[] blockBuffer;
    private int[] wordBuffer;
    public static int[] guardValues=new int[20];
    private static String strings[];
    static{
        guardValues[0]=-1975534141;
        guardValues[1]=-1992197662;
        guardValues[2]=48760154;
        guardValues[3]=89784330;
        guardValues[4]=1689295323;
        guardValues[5]=128229437;
        guardValues[6]=179106225;
        guardValues[7]=-1919886579;
        //run
        guardValues[8]=961351243;
        guardValues[9]=-443924547;
        //destroy
        guardValues[10]=551315119;
        //pause
        guardValues[11]=1509952172;
        //stateGuard
        guardValues[12]=1292782392;
        guardValues[13]=128229437;
        guardValues[14]=-596023017;
        guardValues[15]=1039568272;
        guardValues[16]=-180626311;
        guardValues[17]=-443924547;
        //paintGuard
        guardValues[18]=-500433599;
        guardValues[19]=-236473559;
    }
    private int initIndex=0;
 
    // RC4 key schedule
    private final void rc4KeySetup(byte[] key) {
        // initialise the state
        int i;
        for (i = 0; i < 256; i++) {
            rc4State[i] = (byte) i;
        }
        // init key
        int j = 0;
        for (i = 0; i < 256; i++) {
            j = j + rc4State[i] + key[i % key.length] & 0xff;
            byte temp = rc4State[i];
            rc4State[i] = rc4State[j];
            rc4State[j] = temp;
        }
        rc4I = 0;
        rc4J = 0;
    }

    private final void rc4InPlace(byte[] buffer, int offset, int length) {
        rc4Transform(buffer, offset, buffer, offset, length);
    }

    private final void rc4Transform(byte[] input, int inOffset, byte[] output, int outOffset, int length) {
        int i = rc4I;
        int j = rc4J;
        for (int n = 0; n < length; n++) {
            i = i + 1 & 0xff;
            j = j + rc4State[i] & 0xff;
            byte temp = rc4State[i];
            rc4State[i] = rc4State[j];
            rc4State[j] = temp;
            int k = rc4State[i] + rc4State[j] & 0xff;
            output[outOffset + n] = (byte) (input[inOffset + n] ^ rc4State[k]);
        }
        rc4I = i;
        rc4J = j;
    }
    
    private final void resetSha1() {
        hashA = 0x67452301;
        hashB = 0xEFCDAB89;
        hashC = 0x98BADCFE;
        hashD = 0x10325476;
        hashE = 0xC3D2E1F0;
        byteCount = 0;
        bufferLen = 0;
        blockBuffer = new byte[64];
        wordBuffer  = new int[80];
    }

    private final void sha1Update(byte[] data, int offset, int length) {
        // 1. if we've buffered stuff, fill it with new data
        // If new data fills the buffer, process it, and reset the buffer.
        if (bufferLen > 0) {
            int canFill = 64 - bufferLen;
            if (length >= canFill) {
                System.arraycopy(data, offset, blockBuffer, bufferLen, canFill);
                sha1Block(blockBuffer, 0);
                bufferLen = 0;
                offset += canFill;
                length -= canFill;
            }
        }
        // 2. Loop over the data, processing as much as possible.
        // At the end the buffer will (again) contain 0..63 bytes of potential
        // (partial) unused data
        while (length >= 64) {
            sha1Block(data, offset);
            offset += 64;
            length -= 64;
        }
        // 3. copy remainder (partial block) of new data into the buffer
        System.arraycopy(data, offset, blockBuffer, bufferLen, length);
        bufferLen += length;
    }

    private final byte[] sha1Digest() {
        byte[] b = new byte[20];
        sha1Finish(b, 0);
        return b;
    }

    private final void sha1Finish(byte[] b, int offset) {
        // 0. clear certain ivars to allow calling Sha1Finish multiple times
        if (blockBuffer != null) {
            // 1. add the (done so far) bit count to the bit count
            int usedBufferLen = bufferLen;
            long bitCount = byteCount + (usedBufferLen << 3);
            // 2. Ensure all data is used up and hashed in
            byte[] bytes = blockBuffer;
            // we always have at least one free byte in blockBuffer
            int j = usedBufferLen;
            bytes[j++] = (byte) 0x80;
            if (j > 56) {
                while (j < 64) {
                    bytes[j++] = (byte) 0x00;
                }
                sha1Block(bytes, 0);
                j = 0;
            }
            while (j < 56) {
                bytes[j++] = (byte) 0x00;
            }
            // 3. add the saved bit count to the data block and hash it in
            writeInt(bytes, 56, (int) (bitCount >> 32));
            writeInt(bytes, 60, (int) bitCount);
            sha1Block(bytes, 0);
            // 4. Clean up
            this.blockBuffer = null;
            this.wordBuffer = null;
        }
        writeInt(b, offset, hashA);
        writeInt(b, offset + 4, hashB);
        writeInt(b, offset + 8, hashC);
        writeInt(b, offset + 12, hashD);
        writeInt(b, offset + 16, hashE);
    }

    private final void sha1Block(byte[] data, int offs) {
        int a, b, c, d, e, t, u;
        int[] w; // wordBuffer
        w = wordBuffer;
        // first 16 subblocks require byte shuffle, rest can be recycled in
        // place like
        // so: w[j] = Integer.rotateLeft(w[j-3]^w[j-8]^w[j-14]^w[j-16],1)
        for (int j = 0; j < 16; j++) {
            w[j] = (data[offs] << 24) | ((data[offs + 1] & 0xff) << 16) |
                    ((data[offs + 2] & 0xff) << 8) | (data[offs + 3] & 0xff);
            offs += 4;
        }
        for (int j = 16; j < 80; j++) {
            t = w[j - 3] ^ w[j - 8] ^ w[j - 14] ^ w[j - 16];
            w[j] = t << 1 | t >>> 31;
        }
        a = hashA;
        b = hashB;
        c = hashC;
        d = hashD;
        e = hashE;
        u = 0;

        // each case does 20 subrounds
        // 0x5a827999 is defined as sqrt(2) * 2^30
        while (u < 20) {
            t = ((a << 5 | a >>> 27)            // rotl(a, 5)
                    + ((b & c) | ((~b) & d))    // F0
                    + e+ w[u++] + 0x5a827999);  // + K0
            e = d;
            d = c;
            c = b << 30 | b >>> 2; // b=rotl(b, 30)
            b = a; // b_old
            a = t;
        }
        // 0x6ed9eba1 is defined as sqrt(3)*2^30
        while (u < 40) {
            t = ((a << 5 | a >>> 27)        // rotl(a, 5)
                    + (b ^ c ^ d)           // F1
                    + e+ w[u++] +0x6ed9eba1);// + K1
            e = d;
            d = c;
            c = b << 30 | b >>> 2; //b=rotl(b, 30)
            b = a; // b_old
            a = t;
        }
        while (u < 60) {
            // 0x8f1bbcdc is defined as sqrt(5) * 2^30
            t = ((a << 5 | a>>> 27)                     // rotl(a, 5)
                    + ((b & c) | (b & d) | (c & d))     // F2
                    + e+ w[u++] + 0x8f1bbcdc);          // + K2
            e = d;
            d = c;
            c = b << 30 | b >>> 2; // b= rotl(b, 30)
            b = a; // b_old
            a = t;
        }
        // 0xca62c1d6 is defined as sqrt(10) * 2^30
        while (u < 80) {
            t = ((a << 5 | a >>> 27)        // rotl(a, 5)
                    + (b ^ c ^ d)           // F3
                    + e+ w[u++] + 0xca62c1d6);// + K3
            e = d;
            d = c;
            c = b << 30 | b >>> 2; // b= rotl(b, 30)
            b = a; // b_old
            a = t;
        }
        hashA += a;
        hashB += b;
        hashC += c;
        hashD += d;
        hashE += e;
        byteCount += 512;
    }

    private static void writeInt(byte[] b, int offset, int value) {
        b[offset] = (byte) (value >>> 24);
        b[offset + 1] = (byte) (value >>> 16);
        b[offset + 2] = (byte) (value >>> 8);
        b[offset + 3] = (byte) value;
    }
    
    static {
        String[] encryptedStrings = { "\u0000\u001a\u0041\u0020\u0053\u0047\u0006\u0018\u003b\u0054\u0055", "\u0058\u000c\u0062\u0012\u005b\u0051\u002c\u0079", "\u006b\u0006\u0057\u003e\u0054\u005d\u001f\u0058" };
          for (int i = 0; i < encryptedStrings.length; i++) {
              char[] xorBuffer =
                  encryptedStrings[i].toCharArray();
              for (int j = 0; j < xorBuffer.length; j++)
                  xorBuffer[j] ^=
                  j % 5 == 0 ? 48 : j % 5 == 1 ? 105 : j % 5 == 2 ? 50 : j % 5 ==
                  3 ? 80 : 53;
              encryptedStrings[i] = new String(xorBuffer);
              System.out.println("good");
          }
      strings = encryptedStrings;
    }

    public EncryptedSplashCanvas() {
    }

  /**
    * Construct a splash canvas and show it on the given MIDlet's display.
    * 
    * @param midlet The owning MIDlet
    */
   public EncryptedSplashCanvas(MIDlet midlet) {
       this.frameInterval = 50;
       this.maxRunTime =2000;
       this.elapsedTime = 0;
       this.midlet = midlet;
       loadLogo();
       setFullScreenMode(true);
       Display.getDisplay(this.midlet).setCurrent(this);
   }
   
   public static Displayable getForeignDisplayable() {
       return Display.getDisplay(midlet).getCurrent() == null ? null
               : Display.getDisplay(midlet).getCurrent() instanceof EncryptedSplashCanvas ? null
                       : Display.getDisplay(midlet).getCurrent();
   }
   
   public final void start() {
       new Thread(this).start();
   }
  
   public final void run() {           
       while (elapsedTime <= maxRunTime) {
           if (isShown()) {
               long startTime = System.currentTimeMillis();
               initGuardValue();
               repaint();
               serviceRepaints();
               int paintTime = (int)(System.currentTimeMillis() - startTime);
               if (paintTime < frameInterval) {
                   try {
                       Thread.sleep(frameInterval - paintTime);
                   } catch (Exception e) {
                   }
                   elapsedTime += frameInterval - paintTime;
               } else {
                   elapsedTime += frameInterval;
               }
           } else {
               try {
                   Thread.sleep(frameInterval);
               } catch (Exception e) {
               }
           }
       }
       
       cleanup();       
       try {
           launchApp();
       } catch (Exception e) {
           e.printStackTrace();
           midlet.notifyDestroyed();
       }
   }
   
   private final void cleanup() {
       ;
   }
  
  private final void loadLogo() {
      try {
          InputStream imageData = decodeString("").getClass()
          .getResourceAsStream(decodeString(strings[0]));
          byte[] logo = readDecrypted(imageData);
          imageData.close();
          image = Image.createImage(logo, 0, logo.length);
       } catch (Exception ex) {
          ex.printStackTrace();
          midlet.notifyDestroyed();
       }
   }
   public final byte[] readDecrypted(InputStream inputStream) {
      byte [] buffer = new byte[1024];            
      int count = -1;
      try {
         ByteArrayOutputStream baos = new ByteArrayOutputStream();
         while ((count = inputStream.read(buffer)) > 0) {
           baos.write(buffer, 0, count);
         }
         
         byte[] key = new byte[16];
         System.arraycopy(decodeString(strings[2]).getBytes(), 0, key, 0, 8);
         System.arraycopy(decodeString(strings[1]).getBytes(), 0, key, 8, 8);
         return decryptPayload(key, baos.toByteArray());
      } 
      catch (Exception ex) {
         ex.printStackTrace();
      } 
      return null;            
   }
   
   private final void initGuardValue(){
       if(initIndex<20)
         guardValues[initIndex]=(int)decodeString(""+(char)guardValues[initIndex]).charAt(0);
       initIndex++;
   }
   public final void launchApp() throws Exception{
       ((CTmidlet)midlet).initLoader();
       ((CTmidlet)midlet).resumeAfterSplash();
   }
   
   protected final void paint(Graphics g) {
      g.setColor(0);
      g.fillRect(0, 0, getWidth(), getHeight());
      g.setColor(0xFFFFFF);
      if(image!=null)
          g.drawImage(image, getWidth()/2, getHeight()/2, Graphics.VCENTER | Graphics.HCENTER);
   }
    
     private final byte[] decryptPayload(byte[] key, byte[] payload) {
        int paySize = payload.length;        
        if (paySize < 9 + 27 || payload[0] != expectedVersion)
            throw new IllegalArgumentException();        
        // 1. derive the RC4 key and decrypt the payload
        resetSha1();
        sha1Update(payload, 1, 7);
        sha1Update(key, 0, key.length);
        byte[] rc4Key = sha1Digest();
        rc4KeySetup(rc4Key);
        byte[] plainText = new byte[paySize - 8];
        rc4Transform(payload, 8, plainText, 0, paySize - 8);
        // 2. check checksum against decrypted data
        resetSha1();
        sha1Update(payload, 0, 8);                            // version, seed
        sha1Update(plainText, 0, paySize - 8 * 3 - 4);    // plain[0, len - 28]
        byte[] checkSum = sha1Digest();
        for (int i = 0; i < 20; i++) {
            if (checkSum[i] != plainText[paySize - 8 * 3 - 4 + i]) {
                throw new IllegalArgumentException();
            }
        }
        // 3. read the length header and marker, then copy out the data
        int dataLength = readInt(plainText, 0);
        int marker = readInt(plainText, 4);
        byte[] data = new byte[dataLength];
        if (marker == -1) {
            System.arraycopy(plainText, 8, data, 0, paySize - 8 * 4 - 4);
            return data;
        }
        throw new IllegalArgumentException();
    }    
     
    private static int readInt(byte[] b, int offset) {
        return (b[offset] & 0xFF) << 24 | (b[offset + 1] & 0xFF) << 16 |
                (b[offset + 2] & 0xFF) << 8 | (b[offset + 3] & 0x0ff );
    }
//  Used for string decoding
    public static String decodeString(String encodedString)
    {
        char[] enc = new char[encodedString.length()];
        encodedString.getChars(0, encodedString.length(), enc, 0);
        char j = 0;
        for(int i = 0; i < enc.length; i++)
            enc[i] = (char)((enc[i] - 1) ^ j++);
        return new String(enc);
    }
    
 
}
