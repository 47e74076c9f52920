/*
 * Static string helpers that call one another only in short chains. They cover SQL quoting, zero
 * padding, emptiness tests, literal replacement, hex and charset conversion, joining arrays with
 * separators and splitting text into tokens, price formatting, and "yyyy-MM" month arithmetic. The
 * month helpers rest on toInt, which turns a month into a comparable number, and toNextMonth pads
 * the month with getZeroString. The two mode constants decide whether the join methods put a
 * separator after the last item.
 */
package com.library.utils;

import java.io.UnsupportedEncodingException;
import java.util.StringTokenizer;

public class StringHandler  {
    
	public static int LASTADD_MODE = 0;  /*일차원, 이차원 스트링을 만들때 필드노드 생성시 맨마지막에 구별자를 넣어주는옵션*/
	/**
	 * Any addMode other than LASTADD_MODE's value leaves the final separator off, just as this one
	 * does.
	 */
	public static int LASTNOTADD_MODE = 1;
	
    /**
     * Only wraps the text in single quotes, so ab becomes 'ab'; the content is passed through
     * unchanged.
     */
    public static String getSQLString(String strData) {
        return "'" + strData + "'";
    }

    public static String getSQLString(char chData) {
        return "'" + String.valueOf(chData) + "'";
    }

    public static String getSQLString(int nData) {
        return "'" + String.valueOf(nData) + "'";
    }

    /**
     * Left-pads with "0" up to nLength characters, so (7, 3) gives "007". A number already that
     * long or longer, such as 1234, comes back unchanged.
     */
    public static String getZeroString(int nData, int nLength) {
        String strZero = Integer.toString(nData);
        int nZeroSize = nLength - strZero.length();

        for (int i = 0; i < nZeroSize; i++) {
            strZero = "0" + strZero;
        }

        return strZero;
    }

    public static String getZeroString(long nData, int nLength) {
        String strZero = Long.toString(nData);
        int nZeroSize = nLength - strZero.length();

        for (int i = 0; i < nZeroSize; i++) {
            strZero = "0" + strZero;
        }

        return strZero;
    }

    /**
     * Return true if the string is null, empty or "null" after trimming.
     */
    public static boolean isEmpty(String str) {
        if (str == null || str.trim().equals("") || str.trim().equals("null")) {
            return true;
        }
        return false;
    }
    
    /**
     * str must not be null, since indexOf is called on it directly.
     */
    public static boolean containsSpace(String str) {
        if ( str.indexOf(" ") >= 0 ) {
            return true;
        }
        return false;
    }

    /**
     * Matches oldString literally, not as a regex. Scanning resumes after each match, so inserted
     * text is never rescanned: replace("a-b-c", "-", "+") gives "a+b+c". An empty newString
     * deletes every match.
     */
    public static String replace(String line, String oldString, String newString) {
        int i = 0;
        int nTot = 0;
        StringBuffer retBuf = new StringBuffer();

        while ( (i = line.indexOf(oldString, nTot)) >= 0) {
            retBuf.append(line.substring(nTot, i));
            if ( !newString.equals("")) {
                retBuf.append(newString);
            }
            nTot = i + oldString.length();
        }
        retBuf.append(line.substring(nTot));

        return retBuf.toString();
    }

    public static String getValidString(String str) {
        return (str == null) ? "" : str.trim();
    }
    
    public static String getVStr(String str) {
        return (str == null) ? "" : str.trim();
    }

    /**
     * Unlike getVStr(str), a blank value or the text "null" gives strNo instead of "".
     */
    public static String getVStr(String str, String strNo) {
        return (!isEmpty(str)) ? str.trim() : strNo;
    }

    /**
     * Encodes with the platform default charset and writes each byte as two upper-case hex digits,
     * so "AB" gives "4142". The mask turns a negative byte such as -1 into "FF".
     */
    public static String getStringToHex(String text) {
        if ( text != null && text.length() > 0 ) {
            StringBuffer sbrTemp = new StringBuffer();
            byte byteValue[] = text.getBytes();
            for ( int i = 0 ; i < byteValue.length ; i++ ) {
                sbrTemp.append( String.format("%02X", (int)byteValue[i] & 0xff) );
            }
            return sbrTemp.toString();
        } else {
            return "";
        }
    }

    /**
     * Reverses getStringToHex: each pair of hex digits becomes one byte, and the bytes are decoded
     * with the platform default charset, so "4142" gives "AB". text must have an even length of
     * valid hex digits.
     */
    public static String getHexToString(String text) {
        if ( text != null && text.length() > 0 ) {
            byte byteBuffer[] = new byte[text.length()/2];
            int j = 0;

            for ( int i = 0 ; i < text.length() ; i = i + 2) {
                int iTemp2 = Integer.valueOf(text.substring(i, i+2), 16).intValue();
                Byte bByte = new Byte((byte) iTemp2);
                byteBuffer[j] = bByte.byteValue();
                j++;
            }

            return new String(byteBuffer);
        } else {
            return "";
        }
    }

    /**
     * Only the last character is compared with sep, so a separator longer than one character is
     * always appended. "a|b" gives "a|b|", "a|b|" is returned as is, and null or "" gives "".
     */
    public static String checkSep(String src, String sep) {
        if ( src != null && !src.equals("") ) {
            String strTemp = src.substring( (src.length()-1) , src.length());

            if ( !strTemp.equals(sep)  ) {
                src += sep;
            }

            return src;
        } else {
            return "";
        }
    }

    public static String checkSep(String src) {
        return checkSep(src, "|");
    }

    public static String arrayToSepString(String[] array, String separator) {
        return arrayToSepString(array, separator, LASTADD_MODE);
    }
    
    public static String arrayToSepString(String[][] array, String separator, String separator2) {
        return arrayToSepString(array, separator, separator2, LASTADD_MODE);
    }
    
    public static String[] arrayToSepString(String[][] array, String separator) {
        return arrayToSepString(array, separator, LASTADD_MODE);
    }
  
    
    /**
     * Puts separator between items, and also after the last one in LASTADD_MODE. {"a","b"} with
     * "," gives "a,b," in that mode and "a,b" otherwise. An empty array gives "".
     */
    public static String arrayToSepString(String[] array, String separator, int addMode) {
        String strBuffer = "";
        
        for (int i = 0; i < array.length; i++) {
            strBuffer += array[i];
            
            if(i < (array.length - 1)) {
                strBuffer += separator;
            } else {
                if(addMode == LASTADD_MODE) {
                    strBuffer += separator;
                }
            }
        }
        
        return strBuffer;
    }
    
    /**
     * Joins each row's items with separator and the rows with separator2. In LASTADD_MODE
     * separator2 also follows the last row: {{"a","b"},{"c"}} with "," and ";" gives "a,b;c;".
     */
    public static String arrayToSepString(String[][] array, String separator, String separator2, int addMode) {
        String strBuffer = "";
        
        for (int i = 0; i < array.length ; i++) {
            
            for (int j = 0; j < array[i].length; j++) {
                strBuffer += array[i][j];
                
                if(j < (array[i].length -1)) {
                    strBuffer += separator;
                }
            }
            
            if(i < (array.length - 1)) {
                strBuffer += separator2;
            }  else {
                if(addMode == LASTADD_MODE) {
                    strBuffer += separator2;
                }
            }
        }
        
        return strBuffer;
    }
    
    /**
     * Joins column by column and returns one string per column, so {{"a","b"},{"c","d"}} with ","
     * in LASTADD_MODE gives {"a,c,", "b,d,"}. The result length comes from the first row, so later
     * rows must not be longer. Null or empty input gives null.
     */
    public static String[] arrayToSepString(String[][] array, String separator, int addMode) {
        String[] strBuffers = null;
        
        if(array != null && array.length > 0) {
            strBuffers   = new String[array[0].length];
            
            for (int i = 0; i < array.length ; i++) {
                
                for (int j = 0; j < array[i].length; j++) {
                    // Each column starts as "" so the first append does not produce "null".
                    if(strBuffers[j] == null) {
                        strBuffers[j] = "";
                    }
                    
                    strBuffers[j] += array[i][j];
                    
                    if(i < (array.length - 1)) {
                        strBuffers[j] += separator;
                    }  else {
                        if(addMode == LASTADD_MODE) {
                            strBuffers[j] += separator;
                        }
                    }
                }
            }
        }
        
        return strBuffers;
    }

    /**
     * separator is a set of delimiter characters and a run of them counts as one, so "a||b" with
     * "|" gives {"a","b"}. No tokens gives null, not an empty array.
     */
    public static String[] sepStringToArrayString(String text, String separator) {
        StringTokenizer tokenizer = new StringTokenizer(text, separator);
        int count = tokenizer.countTokens();
        
        
        if(count > 0) {
            String []array = new String[count];
            for (int i = 0; i < count; i++) {
                array[i] = tokenizer.nextToken();
            }
            return array;
        } else {
            return null;
        }
    }

    /**
     * A single token that is not an int, as in "1,x", makes the whole result null after the error
     * is printed.
     */
    public static int[] sepStringToArrayInt(String text, String separator) {
        StringTokenizer tokenizer = new StringTokenizer(text, separator);
        int count = tokenizer.countTokens();
        
        if(count > 0) {
            try {
                int[] array = new int[count];
                for (int i = 0; i < count; i++) {
                    array[i] = Integer.parseInt(tokenizer.nextToken());
                }
                return array;
            } catch (Exception e) {
                e.printStackTrace();
                System.out.println("[No Numeric String]");
            }
        }
        return null;
    }

    /**
     * Reads the string's ISO-8859-1 bytes back as KSC5601. Null is returned as is, and an
     * unsupported charset gives "".
     */
    public static String toKsc5601(String str) {
        if ( str == null ) {
            return str;
        }
        try {
            return new String(str.getBytes("8859_1"), "KSC5601");
        } catch( UnsupportedEncodingException e ) {
        }

        return "";
    }

    /**
     * Does the reverse of toKsc5601; str must not be null.
     */
    public static String to8859_1(String str) {

        try {
            return new String(str.getBytes("KSC5601"), "8859_1");
        } catch( UnsupportedEncodingException e ) {
        }

        return "";
    }

    /**
     * Adds a comma every three digits, working from the right. For 3400000 the loop cuts "000",
     * then "400", then the leftover "3", building ",3,400,000". Dropping the leading comma gives
     * "3,400,000". Negative values get "-" in front.
     */
    public static String toPriceStr(int nSrc) {
        String strTmp = "";
        String strPrice = "";
        String strMinus = "";

        if ( nSrc < 0 ) {
            strMinus = "-";
        }

        strTmp = String.valueOf( Math.abs(nSrc) );

        int nStart = 3;
        int nStartTmp = strTmp.length();

        while ( nStartTmp > 0 ) {

            nStartTmp = nStartTmp - nStart;

            // When fewer than three digits remain, nStart shrinks to that count and the last cut
            // starts at index 0.
            if (nStartTmp <= 0) {
                nStart = nStartTmp + nStart;
                nStartTmp = 0;
            }

            strPrice = "," + strTmp.substring(nStartTmp, (nStartTmp + nStart)) + strPrice;
        }

        strPrice = strMinus + strPrice.substring( "," .length() );

        return strPrice;
    }

    /**
     * Rounds to two decimals: 1.234f becomes 123.4, rounds to 123, and gives 1.23.
     */
    public static float toRate(float fSrc) {
        float fDst = Math.round(fSrc * 100) / 100f;
        return fDst;
    }

    /**
     * Drops the "-" at index 4 of "yyyy-MM" so months compare as numbers: "2009-01" gives 200901.
     */
    public static int toInt(String strDate) {
        String strTmp = strDate.substring(0, "yyyy" .length()) + strDate.substring("yyyy-" .length());
        int nDate = Integer.parseInt( strTmp );
        return nDate;
    }

    /**
     * For equal months this returns strDate2, while toMin returns strDate1.
     */
    public static String toMax(String strDate1, String strDate2) {

        if (toInt(strDate1) > toInt(strDate2)) {
            return strDate1;
        }

        return strDate2;
    }

    public static String toMin(String strDate1, String strDate2) {

        if (toInt(strDate1) > toInt(strDate2)) {
            return strDate2;
        }

        return strDate1;
    }

    /**
     * True only when the first month is strictly later than the second.
     */
    public static boolean isMax(String strDateSrc1, String strDateSrc2) {

        if (toInt(strDateSrc1) > toInt(strDateSrc2)) {
            return true;
        }

        return false;
    }

    /**
     * Rolls December over to January of the next year, so "2009-12" gives "2010-01". The month is
     * padded to two digits.
     */
    public static String toNextMonth(String strDate1) {
        String strYear = strDate1.substring(0, "yyyy" .length());
        String strMonth = strDate1.substring("yyyy-" .length());

        int nYear = Integer.parseInt( strYear );
        int nMonth = Integer.parseInt( strMonth );

        if (nMonth == 12) {
                nYear += 1;
                nMonth = 1;
        } else {
                nMonth += 1;
        }

        return String.valueOf(nYear) + "-" + getZeroString(nMonth, 2);
    }

    /**
     * Escapes only &, < and >; quotes pass through, and null gives "".
     */
    public static String xml2str(String str) {
        if ( str == null ) {
            return "";
        }
        // "&" is replaced first; replacing it later would turn the "&lt;" and "&gt;" just produced
        // into "&amp;lt;" and "&amp;gt;".
        str = str.replaceAll("&", "&amp;");
        str = str.replaceAll("<", "&lt;");
        str = str.replaceAll(">", "&gt;");
        return str;
    }

    /**
     * Encodes with strCharSet, then decodes the bytes with the platform default charset. An
     * unknown charset name gives "".
     */
    public static String setEncoding(String str, String strCharSet) {
        String result = "";

        try {
            result = new String( str.getBytes(strCharSet) );
        } catch (Exception e) {
           e.printStackTrace();
           return "";
        }

        return result;
    }

    /**
     * Expects at least eight characters in "yyyyMMdd" order: "20090115" gives "2009. 01. 15", and
     * an empty value gives "-".
     */
    public static String str2date(String str){
        if(isEmpty(str)){
            return "-";
        } else {
            return str.substring(0, 4) + ". " + str.substring(4, 6) + ". " + str.substring(6, 8);
        }
    }

    /********************************************************************
    *                            main start
    ********************************************************************/
    public static void main(String[] args) {
        String d1 = "2009-01";
        String d2 = "2009-12";
        // Loops until d1 passes d2, so it prints each month from 2009-01 through 2009-12 and stops
        // at 2010-01.
        while (!StringHandler.isMax(d1, d2)) {
            System.out.println(">>>>>>>>> " + d1);
            d1 = StringHandler.toNextMonth(d1);
        }

        // Prints 34,000, 100, 3,400,000, 340,000,000 and -340,000,000.
        System.out.println( StringHandler.toPriceStr(34000) );
        System.out.println( StringHandler.toPriceStr(100) );
        System.out.println( StringHandler.toPriceStr(3400000) );
        System.out.println( StringHandler.toPriceStr(340000000) );
        System.out.println( StringHandler.toPriceStr(-340000000) );

        java.math.BigDecimal bd = new java.math.BigDecimal("1");
        java.math.BigDecimal bd2 = new java.math.BigDecimal("1.4");
        System.out.println( String.valueOf( bd.subtract(bd2) ) );

        System.out.println( -0.10000038f );
        System.out.println( (int)(12500f) - (int)(12600f) );
        System.out.println( ( (int)(12500f) - (int)(12600f) ) / 1000f );
    }

}
