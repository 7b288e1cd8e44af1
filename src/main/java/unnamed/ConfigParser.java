package unnamed;

import env.CEngine;

import java.io.DataInputStream;

/**
 * Parses "[section]" headers followed by "key=value" lines.
 */
public class ConfigParser {
  // project specific
  public static int lineBreak = 10; // '\n'

  // fields
  public String text = null;

  public final void clear() {
    this.text = null;
  }

  // constructor
  public ConfigParser() {
    this.clear();
  }

  // constructor
  public ConfigParser(String nfilename) {
    this.clear();
    this.loadFromResource(nfilename);
  }

  // constructor
  public ConfigParser(byte[] nparam) {
    this.clear();
    this.loadFromBytes(nparam);
  }

  // decode cp1251 (Cyrillic letters shifted to Unicode)
  public final void loadFromBytes(byte[] nfull) {
    StringBuffer sb = new StringBuffer();

    int nc, nlen = nfull.length;

    for (int i = 0; i < nlen; i++) {
      // Bytes 0xC0..0xFF become U+0410..U+044F (0xC0 + 0x350 = 0x410). All other bytes keep their
      // value as the char code.
      nc = nfull[i] & 0xFF;
      if (nc < 0xc0 || nc > 0xff)
        sb.append((char) nc);
      else
        sb.append((char) (nc + 0x350));
    }

    // store value
    this.text = sb.toString(); // allow for earlier garbage collection
    sb = null;

    // collect the garbage
    System.gc();
  }

  // decode cp1251 (Cyrillic letters shifted to Unicode)
  public final void loadFromResource(String nfilename) {
    // release memory
    System.gc();

    StringBuffer sb = new StringBuffer();

    try {
      // A missing resource or a read error is reported and caught. text then holds whatever was
      // read, possibly "".
      DataInputStream r = new DataInputStream(
          this.getClass().getResourceAsStream(nfilename));

      int nc;

      while (true) {
        if ((nc = r.read()) != -1) {
          if (nc < 0xc0 || nc > 0xff)
            sb.append((char) nc); // no recoding
          else
            sb.append((char) (nc + 0x350)); // Cyrillic recoding
        } else
          break;
      }

      // free resources
      r.close();

    } catch (Exception e) {
      CEngine.showError("ERR: CParser.Load(" + nfilename + "): " + e);
      e.printStackTrace();
    }

    // store value
    this.text = sb.toString(); // allow for earlier garbage collection
    sb = null;

    // collect the garbage
    System.gc();
  }

  public final int findSection(String section) {
    String marker = "[" + section + "]";

    int npos;

    // Uses the first match anywhere and returns the index just past "]".
    if ((npos = this.text.indexOf(marker)) != -1)
      return (npos + marker.length());

    return -1;
  }

  public final String getString(String what, String section) {

    // find field (text position)
    int npos = -1, fsect;
    String part1 = what + "=";

    // A key counts only at a line start, before the next section.
    if ((fsect = this.findSection(section)) != -1) {
      npos = this.text.indexOf((char) lineBreak + part1, fsect);
      int nnext = this.text.indexOf((char) lineBreak + "[", fsect);
      npos = (npos != -1 && (nnext == -1 || npos < nnext)) ? npos + 1 : -1;
    }

    // scan field
    if (npos != -1 && fsect != -1) {
      // copy string
      int nslen = part1.length(), ncurr = npos + nslen, ntestr = this.text
          .length();

      int nc = ncurr;

      while (nc < ntestr && (this.text.charAt(nc) != lineBreak)) {
        ++nc;
      }

      // Drops the '\r' of a CRLF line break.
      return this.text.substring(ncurr, nc > ncurr && this.text.charAt(nc - 1) == '\r' ? nc - 1 : nc);
    }

    return null;
  }

  public final int getInt(String what, String section) {

    String field;

    if ((field = this.getString(what, section)) != null) {
      // A missing key gives 0; a non-numeric value throws NumberFormatException.
      return Integer.parseInt(field);
    }

    return 0;
  }
}
