package slam.ajni;

/**
 * The text fields of an ID card as IDCardProc.Parse_card_info fills them: each byte array holds
 * the field's characters as bytes and ends with a 0 byte; sex and nation are the card's codes
 * (1 male, 2 female; 1 to 56 for the ethnic group).
 */
public class IDCardInfo {
	public byte[] name = new byte[91];
	public byte sex;
	public byte nation;
	public byte[] birthdate = new byte[17];
	public byte[] address = new byte[211];
	public byte[] id_number = new byte[37];
	public byte[] organize = new byte[91];
	public byte[] valid_period = new byte[33];
	public byte[] reserved_words = new byte[36];
}
