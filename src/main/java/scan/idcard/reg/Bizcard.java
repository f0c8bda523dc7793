/*
 * Holds text recognised from one card, with five slots per field, and joins each field into one
 * string. reset, which the constructor also runs, fills every slot with an empty string. Each
 * getBIDC_ getter joins the non-empty slots in index order with commas and returns null when all
 * five are empty. PinYin is reset with the rest but has no getter.
 */
package scan.idcard.reg;

public class Bizcard {
    /**
     * Fixes the length of every field array, so indexes 0 to 4 are valid.
     */
    public static final int LEN_ALL = 5;
    public String[] BIDC_NAME = new String[LEN_ALL];
    public String[] BIDC_CARDNO = new String[LEN_ALL];
    public String[] BIDC_SEX = new String[LEN_ALL];
    public String[] BIDC_FOLK = new String[LEN_ALL];
    public String[] BIDC_BIRTHDAY = new String[LEN_ALL];
    public String[] BIDC_ADDRESS = new String[LEN_ALL];
    public String[] BIDC_ISSUE_AUTHORITY = new String[LEN_ALL];
    public String[] BIDC_VALID_PERIOD = new String[LEN_ALL];
    public String[] BIDC_MEMO = new String[LEN_ALL];
    public String PinYin;
	
	public Bizcard() {
		reset();
	}

    /**
     * The getters skip only empty strings, not nulls: a null slot that follows an earlier value is
     * appended as the text null.
     */
    public void reset()
    {
        int i = 0;
        for(i=0;i<LEN_ALL;i++)
        {
            BIDC_NAME[i] = "";
            BIDC_CARDNO[i] = "";
            BIDC_SEX[i] = "";
            BIDC_FOLK[i] = "";
            BIDC_BIRTHDAY[i] = "";
            BIDC_ADDRESS[i] = "";
            BIDC_ISSUE_AUTHORITY[i] = "";
            BIDC_VALID_PERIOD[i] = "";
            BIDC_MEMO[i] = "";
        }

        PinYin = "";
    }

    /**
     * Example: {"Li", "", "Wang", "", ""} gives "Li,Wang" with no extra commas, because empty
     * slots are skipped and only later values get a leading comma.
     */
    public String getBIDC_NAME(){
        String ret = null;
        for(String s : BIDC_NAME){
            if(!"".equals(s)){
                if(ret != null){
                    ret += ("," + s);
                }
                else
                {
                    ret = s;
                }
            }
        }

        return ret;
    }
    public String getBIDC_CARDNO(){
        String ret = null;
        for(String s : BIDC_CARDNO){
            if(!"".equals(s)){
                if(ret != null) {
                    ret += ("," + s);
                }
                else
                {
                    ret = s;
                }
            }
        }

        return ret;
    }
    /**
     * Right after reset every slot is empty, so this returns null, not an empty string.
     */
    public String getBIDC_SEX(){
        String ret = null;
        for(String s : BIDC_SEX){
            if(!"".equals(s)){
                if(ret != null) {
                    ret += ("," + s);
                }
                else
                {
                    ret = s;
                }
            }
        }

        return ret;
    }
    /**
     * Slot order is kept, not sorted: {"", "b", "a", "", ""} gives "b,a".
     */
    public String getBIDC_FOLK(){
        String ret = null;
        for(String s : BIDC_FOLK){
            if(!"".equals(s)){
                if(ret != null) {
                    ret += ("," + s);
                }
                else
                {
                    ret = s;
                }
            }
        }

        return ret;
    }
    /**
     * There is no trimming: a slot holding one space counts as non-empty and is included.
     */
    public String getBIDC_BIRTHDAY(){
        String ret = null;
        for(String s : BIDC_BIRTHDAY){
            if(!"".equals(s)){
                if(ret != null) {
                    ret += ("," + s);
                }
                else
                {
                    ret = s;
                }
            }
        }

        return ret;
    }
    /**
     * Duplicates are kept: {"A", "A", "", "", ""} gives "A,A".
     */
    public String getBIDC_ADDRESS()
    {
        String ret = null;
        for(String s : BIDC_ADDRESS){
            if(!"".equals(s)){
                if(ret != null) {
                    ret += ("," + s);
                }
                else
                {
                    ret = s;
                }
            }
        }

        return ret;
    }
    /**
     * If only slot 4 is set to "X", the result is "X": the first kept value is assigned rather
     * than appended, so there is no leading comma.
     */
    public String getBIDC_ISSUE_AUTHORITY()
    {
        String ret = null;
        for(String s : BIDC_ISSUE_AUTHORITY){
            if(!"".equals(s)){
                if(ret != null) {
                    ret += ("," + s);
                }
                else
                {
                    ret = s;
                }
            }
        }

        return ret;
    }
    public String getBIDC_VALID_PERIOD()
    {
        String ret = null;
        for(String s : BIDC_VALID_PERIOD){
            if(!"".equals(s)){
                if(ret != null) {
                    ret += ("," + s);
                }
                else
                {
                    ret = s;
                }
            }
        }

        return ret;
    }
    public String getBIDC_MEMO()
    {
        String ret = null;
        for(String s : BIDC_MEMO){
            if(!"".equals(s)){
                if(ret != null) {
                    ret += ("," + s);
                }
                else
                {
                    ret = s;
                }
            }
        }

        return ret;
    }
}
