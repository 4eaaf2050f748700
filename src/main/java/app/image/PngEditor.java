/*
 * Edits the palette of a paletted PNG in place and decodes the result as an Image. Each public
 * method finds the PLTE chunk with locatePalette, changes RGB entries, then recomputes that
 * chunk's CRC with fixChecksum so the decoder accepts the changed data. The caller's byte array
 * itself is modified. The info array passed between the helpers holds the palette data offset, the
 * CRC offset and the entry count. A decode failure prints a message and returns null.
 */
package app.image;

import javax.microedition.lcdui.Image;

public final class PngEditor{
  /**
   * Colors are 0xRRGGBB; only the first palette entry equal to color_src changes.
   */
  public static Image replaceColor(byte[] png_data,int color_src,int color_dst){
    Image out=null;
    int[] info={
      0,
      0,
      0
    };
    locatePalette(png_data,info);
    replaceColorAt(png_data,info,color_src,color_dst);
    fixChecksum(png_data,info);
    try{
      out=Image.createImage(png_data,0,png_data.length);
    }
    catch(Exception ex){
      System.out.println("getPalettedImage  &&  "+ex.toString());
    }
    return out;
  }
  public static Image swapPalette(byte[] png_data,int[] color_src,int[] color_dst){
    Image out=null;
    int[] info={
      0,
      0,
      0
    };
    locatePalette(png_data,info);
    // Pairs are matched by index, and each replacement sees the earlier ones: with src {A, B} and
    // dst {B, C}, A becomes B, then the first B entry, possibly that one, becomes C.
    for(int i=0;i<color_src.length;i++){
      replaceColorAt(png_data,info,color_src[i],color_dst[i]);
    }
    fixChecksum(png_data,info);
    try{
      out=Image.createImage(png_data,0,png_data.length);
    }
    catch(Exception ex){
      System.out.println("getPalettedImage  &&  "+ex.toString());
    }
    return out;
  }
  public static Image toGrayscale(byte[] png_data){
    Image out=null;
    int[] info={
      0,
      0,
      0
    };
    locatePalette(png_data,info);
    byte avg;
    int i=0;
    int csr=info[0];
    while(i<info[2]){
      // Each entry becomes the integer average of its channels; for example, 200, 100 and 0 become
      // 100 each.
      avg=(byte)(((0xff&png_data[csr+2])+
                  (0xff&png_data[csr+1])+
                  (0xff&png_data[csr+0]))/3);
      png_data[csr+2]=avg;
      png_data[csr+1]=avg;
      png_data[csr+0]=avg;
      i++;
      csr+=3;
    }
    fixChecksum(png_data,info);
    try{
      out=Image.createImage(png_data,0,png_data.length);
    }
    catch(Exception ex){
      System.out.println("getGrayImage  &&  "+ex.toString());
    }
    return out;
  }
  // các hàm hỗ trợ bên dưới
  private static void locatePalette(byte[] png_data,int[] info){
        // Offset 8 skips the 8-byte PNG signature. A chunk is a 4-byte length, 4-byte type, data
        // and 4-byte CRC, so the next one starts at csr + size + 12; an IHDR with 13 data bytes at
        // 8 puts the next chunk at 33. A PLTE chunk is expected before the array ends.
        int csr=8;
        // skip chunks (length + type + data + crc) until the PLTE chunk
        while((png_data[csr+4]!=(byte)'P')||
              (png_data[csr+5]!=(byte)'L')||
              (png_data[csr+6]!=(byte)'T')||
              (png_data[csr+7]!=(byte)'E')){
          int size=readBeInt(png_data,csr);
          csr=csr+size+8+4;
        }
        int size=readBeInt(png_data,csr);
        // For example, a PLTE at 33 with 48 data bytes gives 16 entries, data at 41 and the CRC at
        // 89.
        info[2]=size/3;
        info[0]=csr+8;
        info[1]=(csr+8)+size;
  }
  private static int readBeInt(byte[] data,int offset){
    // Joins four bytes big-endian, as PNG stores chunk lengths.
    int v=(0xff&data[offset+0]);
    v=v<<8|(0xff&data[offset+1]);
    v=v<<8|(0xff&data[offset+2]);
    v=v<<8|(0xff&data[offset+3]);
    return v;
  }
  private static void replaceColorAt(byte[] png_data,int[] info,int color_src,int color_dst){
    // Both sides are compared as signed bytes, so 0xFF on either side still matches.
    byte r_src=(byte)(color_src>>16);
    byte g_src=(byte)(color_src>>8);
    byte b_src=(byte)(color_src>>0);
    byte r_dst=(byte)(color_dst>>16);
    byte g_dst=(byte)(color_dst>>8);
    byte b_dst=(byte)(color_dst>>0);
    int i=0;
    int csr_pal=info[0];
    while(i<info[2]){
      if( (r_src==png_data[csr_pal+0])
        &&(g_src==png_data[csr_pal+1])
        &&(b_src==png_data[csr_pal+2]) ){
        png_data[csr_pal+0]=r_dst;
        png_data[csr_pal+1]=g_dst;
        png_data[csr_pal+2]=b_dst;
        return;
      }
      i++;
      csr_pal+=3;
    }
  }
  private static void fixChecksum(byte[] data,int[] info){

        // The CRC covers the 4 type bytes just before the data plus the palette entries, so it
        // starts at info[0] - 4.
        int dataoffset=info[0]-4;
        int len=info[2]*3+4;
        int value=-1;
        int[] _crc=new int[256];
        int _poly_crc32 = 0xedb88320;
        // Builds the standard CRC-32 table for the reflected polynomial 0xEDB88320 on every call.
        for(int n_1=0;n_1<256;n_1++){
            int c=n_1;
            int k=8;
            while((k--)>0) {
                if((c&1)==1){
                    c=_poly_crc32^(c>>>1);
                }
                else{
                    c=c>>>1;
                }
            }
            _crc[n_1]=c;
        }
        for(int n=dataoffset;n<len+dataoffset;n++){
            value=_crc[(value^data[n])&0xff]^(value>>>8);
        }
        // The final complement completes CRC-32, and the result is written big-endian into the CRC
        // field at info[1].
        value=value^-1;
        data[info[1]+0]=(byte)(value>>>24);
        data[info[1]+1]=(byte)(value>>>16);
        data[info[1]+2]=(byte)(value>>>8);
        data[info[1]+3]=(byte)(value>>>0);
  }
}
