/*
 * Maps two-letter ISO country keys to a dial code and a country name, stored together in one
 * static HashMap that the class initializer fills once. Each instance is built for one key: the
 * constructor saves the key and immediately splits the matching map entry into the two values the
 * getters return, so a built object never holds half its data. The map is private and only the
 * static block writes to it, so every instance reads the same fixed table. A key absent from the
 * table, including a lowercase or null key, makes construction throw rather than yield empty
 * values.
 */
package com.ralnovio.util;

import java.util.HashMap;
import java.util.Map;

public class IsoToCountryCode {

	/**
	 * Stored before the lookup runs; the class reads it only inside lookUpCountryData and offers
	 * no getter for it.
	 */
	private String isoCode;
	/**
	 * Text before the comma of the entry, kept as a String because values such as "+1-268" or
	 * "+358-18" carry a plus sign and hyphens.
	 */
	private String countryMobileCode;
	/**
	 * Text after the comma, returned exactly as stored, so leading or trailing spaces and periods
	 * in an entry (" Iran", "Burma ", "Hong Kong.") reach the caller.
	 */
	private String countryName;
	/**
	 * Keyed by uppercase two-letter code; each value packs the dial code and name into one string
	 * that is split on its single comma. Several keys share a value or a dial code, so the table
	 * cannot be reversed to find one country from a dial code.
	 */
	private static Map<String, String> country2phone = new HashMap<String, String>() ;
	static {

		   // Every value holds exactly one comma, which keeps the split in lookUpCountryData at
		   // two parts; a name containing a comma would be cut at that comma and lose its tail.
		   country2phone.put("AF", "+93,Afghanistan");
		   country2phone.put("AL", "+355,Albania");
		   country2phone.put("DZ", "+213,Algeria");
		   country2phone.put("AD", "+376,Andorra");
		   country2phone.put("AO", "+244,Angola");
		   // Entries such as this one carry a hyphenated code, "+1-268", and getCountryMobileCode
		   // returns that text unchanged, so callers that need only digits must strip the plus
		   // sign and hyphen themselves.
		   country2phone.put("AG", "+1-268,Antigua and Barbuda");
		   country2phone.put("AR", "+54,Argentina");
		   country2phone.put("AM", "+374,Armenia");
		   country2phone.put("AU", "+61,Australia");
		   country2phone.put("AT", "+43,Austria");
		   country2phone.put("AZ", "+994,Azerbaijan");
		   country2phone.put("BS", "+1-242,Bahamas");
		   country2phone.put("BH", "+973,Bahrain");
		   country2phone.put("BD", "+880,Bangladesh");
		   country2phone.put("BB", "+1-246,Barbados ");
		   country2phone.put("BY", "+375,Belarus");
		   country2phone.put("BE", "+32,Belgium");
		   country2phone.put("BZ", "+501,Belize");
		   country2phone.put("BJ", "+229,B\u00e9nin");
		   country2phone.put("BT", "+975,Bhutan");
		   country2phone.put("BO", "+591,Bolivia");
		   country2phone.put("BA", "+387,Bosnia and Herzegovina");
		   country2phone.put("BW", "+267,Botswana");
		   country2phone.put("BR", "+55,Brasil");
		   country2phone.put("BN", "+673,Brunei");
		   country2phone.put("BG", "+359,bulgaria");
		   country2phone.put("BF", "+226,Burkina Faso");
		   country2phone.put("BI", "+257,Burundi");
		   country2phone.put("KH", "+855,Cambodia");
		   country2phone.put("CM", "+237,Cameroon");
		   // CA and US both map to "+1", and KZ and RU both to "+7", so a dial code alone does not
		   // identify one key.
		   country2phone.put("CA", "+1,Canada");
		   country2phone.put("CV", "+238,Cabo Verde");
		   country2phone.put("CF", "+236,Centrafrique");
		   country2phone.put("TD", "+235,Chad");
		   country2phone.put("CL", "+56,Chile");
		   country2phone.put("CN", "+86,China");
		   country2phone.put("CO", "+57,Colombia");
		   country2phone.put("KM", "+269,comoros");
		   country2phone.put("CD", "+243,Democratic Republic of Congo");
		   country2phone.put("CG", "+242,Republic of the Congo.");
		   country2phone.put("CR", "+506,Costa Rica");
		   country2phone.put("CI", "+225,Ivory Coast");
		   country2phone.put("HR", "+385,Croatia ");
		   country2phone.put("CU", "+53,Cuba");
		   country2phone.put("CY", "+357,Cyprus");
		   country2phone.put("CZ", "+420,Cesk\u00e1 republika");
		   country2phone.put("DK", "+45,Danmark");
		   country2phone.put("DJ", "+253,Djibouti");
		   country2phone.put("DM", "+1-767,Dominica");
		   country2phone.put("DO", "+1-809,Dominican Republic");
		   country2phone.put("EC", "+593,Ecuador");
		   country2phone.put("EG", "+20,Egypt");
		   country2phone.put("SV", "+503,El Salvador");
		   country2phone.put("GQ", "+240,Equatorial Guinea");
		   country2phone.put("ER", "+291,Eritrea");
		   country2phone.put("EE", "+372,Eesti");
		   country2phone.put("ET", "+251,Ethiopia");
		   country2phone.put("FJ", "+679,Fiji");
		   country2phone.put("FI", "+358,Suomi");
		   country2phone.put("FR", "+33,France");
		   country2phone.put("GA", "+241,Gabon");
		   country2phone.put("GM", "+220,Gambia");
		   country2phone.put("GE", "+995,Georgia");
		   country2phone.put("DE", "+49,Deutschland");
		   country2phone.put("GH", "+233,Ghana");
		   country2phone.put("GR", "+30,Greece");
		   country2phone.put("GD", "+1-473,Grenada");
		   country2phone.put("GT", "+502,Guatemala");
		   country2phone.put("GN", "+224,Guinea");
		   country2phone.put("GW", "+245,Guinea-Bissau");
		   country2phone.put("GY", "+592,Guyana");
		   country2phone.put("HT", "+509,Haiti");
		   country2phone.put("HN", "+504,Honduras");
		   country2phone.put("HU", "+36,Magyarorsz\u00e1g");
		   country2phone.put("IS", "+354,Iceland");
		   country2phone.put("IN", "+91,India");
		   country2phone.put("ID", "+62,Indonesia");
		   // The space after the comma stays in the name, so new
		   // IsoToCountryCode("IR").getCountryName() returns " Iran" with a leading space.
		   country2phone.put("IR", "+98, Iran");
		   country2phone.put("IQ", "+964,Iraq");
		   country2phone.put("IE", "+353,Ireland");
		   country2phone.put("IL", "+972,Israel");
		   country2phone.put("IT", "+39,Italia");
		   country2phone.put("JM", "+1-876,Jamaica");
		   country2phone.put("JP", "+81,Japan");
		   country2phone.put("JO", "+962,Jordan");
		   country2phone.put("KZ", "+7,Kazakhstan");
		   country2phone.put("KE", "+254,Kenya");
		   country2phone.put("KI", "+686,Kiribati");
		   country2phone.put("KP", "+850,North Korea");
		   country2phone.put("KR", "+82,Korea");
		   country2phone.put("KW", "+965,Kuwait");
		   country2phone.put("KG", "+996,Kyrgyzstan");
		   country2phone.put("LA", "+856,Laos");
		   country2phone.put("LV", "+371,Latvia");
		   country2phone.put("LB", "+961,Lebanon");
		   country2phone.put("LS", "+266,Lesotho");
		   country2phone.put("LR", "+231,Liberia");
		   country2phone.put("LY", "+218,Libya");
		   country2phone.put("LI", "+423,Liechtenstein");
		   country2phone.put("LT", "+370,Lithuania");
		   country2phone.put("LU", "+352,Luxembourg");
		   country2phone.put("MK", "+389,Macedonia");
		   country2phone.put("MG", "+261,Madagascar");
		   country2phone.put("MW", "+265,Malawi");
		   country2phone.put("MY", "+60,Malaysia");
		   country2phone.put("MV", "+960,Maldives");
		   country2phone.put("ML", "+223,Mali");
		   country2phone.put("MT", "+356,Malta");
		   country2phone.put("MH", "+692,Marshall Islands");
		   country2phone.put("MR", "+222,Mauritania");
		   country2phone.put("MU", "+230,Mauritius");
		   country2phone.put("MX", "+52,Mexico");
		   country2phone.put("FM", "+691, Federated States of Micronesia");
		   country2phone.put("MD", "+373,Moldova");
		   country2phone.put("MC", "+377,Monaco");
		   country2phone.put("MN", "+976,Mongolia");
		   country2phone.put("ME", "+382,Montenegro");
		   country2phone.put("MA", "+212,Morocco");
		   country2phone.put("MZ", "+258,Mozambique");
		   country2phone.put("MM", "+95,Burma ");
		   country2phone.put("NA", "+264,Namibia");
		   country2phone.put("NR", "+674,Nauru");
		   country2phone.put("NP", "+977,Nepal ");
		   country2phone.put("NL", "+31,Netherlands");
		   country2phone.put("NZ", "+64,New Zealand");
		   country2phone.put("NI", "+505,Nicaragua");
		   country2phone.put("NE", "+227,Niger ");
		   country2phone.put("NG", "+234,Nigeria");
		   country2phone.put("NO", "+47,Norway");
		   country2phone.put("OM", "+968,Oman");
		   country2phone.put("PK", "+92,Pakistan ");
		   country2phone.put("PW", "+680,Palau");
		   country2phone.put("PA", "+507,Panama");
		   country2phone.put("PG", "+675,Papua New Guinea");
		   country2phone.put("PY", "+595,Paraguay");
		   country2phone.put("PE", "+51,Peru");
		   country2phone.put("PH", "+63,Philippines");
		   country2phone.put("PL", "+48,Poland");
		   country2phone.put("PT", "+351,Portugal");
		   country2phone.put("QA", "+974,Qatar");
		   country2phone.put("RO", "+40,Romania");
		   country2phone.put("RW", "+250,Rwanda");
		   country2phone.put("RU", "+7,Russian Federation");
		   country2phone.put("KN", "+1-869, Saint Kitts and Nevis");
		   country2phone.put("LC", "+1-758,Saint Lucia");
		   country2phone.put("VC", "+1-784,Saint Vincent and the Grenadines");
		   country2phone.put("WS", "+685,Samoa");
		   country2phone.put("SM", "+378,San Marino");
		   country2phone.put("ST", "+239,Sao Tome and Principe");
		   country2phone.put("SA", "+966,Saudi Arabia");
		   country2phone.put("SN", "+221,Senegal Republic");
		   country2phone.put("RS", "+381,Serbia");
		   country2phone.put("SC", "+248,Seychelles");
		   country2phone.put("SL", "+232,Sierra Leone");
		   country2phone.put("SG", "+65,Singapore");
		   country2phone.put("SK", "+421,Slovakia");
		   country2phone.put("SI", "+386,Slovenia");
		   country2phone.put("SB", "+677,Solomon Islands");
		   country2phone.put("SO", "+252,Somalia Republic");
		   country2phone.put("ZA", "+27,South Africa");
		   country2phone.put("ES", "+34,Spain");
		   country2phone.put("LK", "+94,Sri Lanka");
		   country2phone.put("SD", "+249,Sudan");
		   country2phone.put("SR", "+597,Suriname");
		   country2phone.put("SZ", "+268,Swaziland");
		   country2phone.put("SE", "+46,Sweden");
		   country2phone.put("CH", "+41,Switzerland");
		   country2phone.put("SY", "+963,Syria");
		   country2phone.put("TJ", "+992,Tajikistan");
		   country2phone.put("TZ", "+255,Tanzania");
		   country2phone.put("TH", "+66,Thailand");
		   country2phone.put("TL", "+670,East Timor.");
		   country2phone.put("TG", "+228,Togo");
		   country2phone.put("TO", "+676,Tonga");
		   country2phone.put("TT", "+1-868,Trinidad and Tobago");
		   country2phone.put("TN", "+216,Tunisia");
		   country2phone.put("TR", "+90,Turkey");
		   country2phone.put("TM", "+993,Turkmenistan");
		   country2phone.put("TV", "+688,Tuvalu");
		   country2phone.put("UG", "+256,Uganda");
		   country2phone.put("UA", "+380,Ukraine");
		   country2phone.put("AE", "+971,United Arab Emirates");
		   country2phone.put("GB", "+44,United Kingdom");
		   country2phone.put("US", "+1,USA");
		   country2phone.put("UY", "+598,Uruguay");
		   country2phone.put("UZ", "+998,Uzbekistan");
		   country2phone.put("VU", "+678,Vanuatu");
		   country2phone.put("VA", "+379,Vatican");
		   country2phone.put("VE", "+58,Venezuela");
		   country2phone.put("VN", "+84,Vietnam");
		   country2phone.put("YE", "+967,Yemen");
		   country2phone.put("ZM", "+260,Zambia");
		   country2phone.put("ZW", "+263,Zimbabwe");
		   // some of these replace earlier entries with the same key
		   country2phone.put("GE", "+995,Georgia");
		   // TW is added here for the first time rather than replaced; its position inside this
		   // block does not change the lookup result.
		   country2phone.put("TW", "+886,Taiwan");
		   // HashMap.put keeps the last value, so this block must stay after the first one. The CY,
		   // MD, GE and AU lines repeat their earlier values and change nothing.
		   country2phone.put("CY", "+357,Cyprus");
		   country2phone.put("MD", "+373,Moldova");
		   // Unlike the lines around it, this one changes a value: the name for SO goes from
		   // "Somalia Republic" to "Somalia", so lookups for SO return the shorter name.
		   country2phone.put("SO", "+252,Somalia");
		   country2phone.put("AU", "+61,Australia");
		   //territorial collectivities and overseas territories
		   country2phone.put("NF", "+672,Norfolk Island");
		   country2phone.put("NC", "+687,New Caledonia");
		   country2phone.put("PF", "+689,French Polynesia");
		   country2phone.put("YT", "+262,Mayotte");
		   country2phone.put("GP", "+590,Guadeloupe");
		   country2phone.put("PM", "+508,Saint Pierre ");
		   country2phone.put("WF", "+681, Wallis and Futuna Islands");
		   country2phone.put("CK", "+682,Cook Islands");
		   country2phone.put("NU", "+683,Niue");
		   country2phone.put("TK", "+690,Tokelau");
		   country2phone.put("AI", "+1-264,Anguilla");
		   country2phone.put("BM", "+1-441, Bermuda");
		   country2phone.put("IO", "+246,British Indian Ocean Territory");
		   country2phone.put("VG", "+1-284,British Virgin Islands ");
		   country2phone.put("KY", "+1-345,Cayman Islands");
		   country2phone.put("FK", "+500,Falkland Islands");
		   country2phone.put("GI", "+350,Gibraltar");
		   country2phone.put("MS", "+1-664, Montserrat");
		   country2phone.put("SH", "+290,Saint Helena");
		   country2phone.put("TC", "+1-649,Turks and Caicos Islands");
		   country2phone.put("MP", "+1-670,Northern Mariana Islands");
		   country2phone.put("PR", "+1-787,Puerto Rico");
		   country2phone.put("AS", "+1-684,American Samoa");
		   country2phone.put("GU", "+1-671, Guam");
		   country2phone.put("VI", "+1-340,US Virgin Islands");
		   country2phone.put("HK", "+852,Hong Kong.");
		   country2phone.put("MO", "+853,Macau ");
		   country2phone.put("FO", "+298,Faroe Islands");
		   country2phone.put("GL", "+299,Greenland");
		   country2phone.put("GF", "+594,French Guiana");
		   country2phone.put("MQ", "+596,Martinique");
		   // RE and YT share the dial code.
		   country2phone.put("RE", "+262,Reunion");
		   // Splitting "+358-18, Finland" gives the code "+358-18" and the name " Finland", with
		   // its leading space, so AX reports Finland as its name.
		   country2phone.put("AX", "+358-18, Finland");
		   country2phone.put("AW", "+297,Aruba");
		   country2phone.put("AN", "+599,Netherlands Antilles");
		   country2phone.put("AC", "+247,Ascension Island");
		   // TA reuses the exact value of SH, so both keys yield "+290" and "Saint Helena".
		   country2phone.put("TA", "+290,Saint Helena");
		   // CS repeats the value of RS, giving the same code and name.
		   country2phone.put("CS", "+381,Serbia");
		   country2phone.put("PS", "+970,Palestinian");
		   // EH returns "+212" and "Morocco", the same pair as MA.
		   country2phone.put("EH", "+212,Morocco");

		}
	/**
	 * The argument must match a map key exactly, including case: "GB" works, while "gb" or " GB"
	 * throws a NullPointerException because get returns null.
	 */
	public IsoToCountryCode(String isoCode)
	{
		this.isoCode = isoCode;
		// Must follow the assignment above, since the lookup reads this.isoCode; swapping the two
		// lines would look up the field while it is still null and throw.
		lookUpCountryData();
	}
	// each entry is "<dial code>,<country name>"
	private void lookUpCountryData()
	{
		// get returns null for a missing key, and calling split on that throws
		// NullPointerException; for a present key such as "AG", "+1-268,Antigua and Barbuda"
		// splits into ["+1-268", "Antigua and Barbuda"].
		String[] isoCountryArray = country2phone.get(isoCode).split(",");
		// Index 0 is always present, because splitting a non-empty value yields at least one
		// element and each value starts with its dial code.
		countryMobileCode = isoCountryArray[0];
		// Index 1 exists for every stored entry since each has text after its comma; split drops
		// only trailing empty strings, which none of these values produce.
		countryName = isoCountryArray[1];
	}
	/**
	 * Returns the value fixed at construction; the class has no setter, so repeated calls give the
	 * same string.
	 */
	public String getCountryMobileCode(){
		return countryMobileCode;
	}
	/**
	 * Returns the name part as stored, without trimming or case changes, so "bulgaria" and
	 * "comoros" come back lowercase.
	 */
	public String getCountryName(){
		return countryName;
	}

}
