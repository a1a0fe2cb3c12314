/*
 * Maps a vehicle identification number to a manufacturer name and a model-year string, using two
 * lookup tables that the constructor fills once and that are only read afterwards. getNameFromVin
 * looks up the first three characters of the VIN in the manufacturer table and falls back to the
 * first two. getYearFromVin looks up the tenth character in the year table. Both methods return
 * the string "unknown" instead of null when the input is null, too short or has no matching key.
 * Neither method depends on the other, so they may be called in any order on one instance.
 */
package com.selletra.pro.util;

import java.util.Hashtable;

public class VinParcer {

	/**
	 * Manufacturer table keyed by VIN prefixes of either two or three characters. A two-character
	 * key catches every three-character prefix that starts with it and has no entry of its own.
	 * Lookups are exact and case-sensitive, so lowercase prefixes never match.
	 */
	private Hashtable<String,String> table = new Hashtable<String,String>();
	/**
	 * Year table keyed by a single character, holding the year as a four-digit string rather than
	 * a number. Each key maps to exactly one year between 1990 and 2019, so a code never resolves
	 * to any other year.
	 */
	private Hashtable<String,String> tableYear = new Hashtable<String,String>();
	
	/**
	 * Fills both tables. All entries are fixed here and no shown code adds or removes any, so
	 * every instance carries the same data. Each new instance repeats this work, so callers
	 * decoding many VINs can reuse one instance.
	 */
	public VinParcer(){
		// The keys cover the letters and digits used for years. I, O, Q, U, Z and 0 have no entry,
		// so a VIN with one of these in the tenth position yields "unknown".
		tableYear.put("L", "1990");
		tableYear.put("M", "1991");
		tableYear.put("N", "1992");
		tableYear.put("P", "1993");
		tableYear.put("R", "1994");
		tableYear.put("S", "1995");
		tableYear.put("T", "1996");
		tableYear.put("V", "1997");
		tableYear.put("W", "1998");
		tableYear.put("X", "1999");
		tableYear.put("Y", "2000");
		tableYear.put("1", "2001");
		tableYear.put("2", "2002");
		tableYear.put("3", "2003");
		tableYear.put("4", "2004");
		tableYear.put("5", "2005");
		tableYear.put("6", "2006");
		tableYear.put("7", "2007");
		tableYear.put("8", "2008");
		tableYear.put("9", "2009");
		tableYear.put("A", "2010");
		tableYear.put("B", "2011");
		tableYear.put("C", "2012");
		tableYear.put("D", "2013");
		tableYear.put("E", "2014");
		tableYear.put("F", "2015");
		tableYear.put("G", "2016");
		tableYear.put("H", "2017");
		tableYear.put("J", "2018");
		tableYear.put("K", "2019");
		
		// 2 and 3 letters tables
		table.put("AFA", "Ford South Africa");
		table.put("AAV", "Volkswagen South Africa");
		table.put("JA3", "Mitsubishi");
		// A two-character key beside the three-character key JA3. A VIN starting JA3 gets that
		// entry, while any other prefix starting JA falls back to this one.
		table.put("JA", "Isuzu");
		table.put("JF", "Fuji Heavy Industries (Subaru)");
		table.put("JHM", "Honda");
		table.put("JHG", "Honda");
		table.put("JHL", "Honda");
		table.put("JK", "Kawasaki (motorcycles)");
		table.put("JMB", "Mitsubishi");
		table.put("JMZ", "Mazda");
		table.put("JM0", "Mazda");
		table.put("JM1", "Mazda");
		table.put("JN", "Nissan");
		table.put("JS", "Suzuki");
		table.put("JT", "Toyota"); 
		table.put("KL","Daewoo General Motors South Korea");
		table.put("KM8","Hyundai");
		table.put("KMH","Hyundai");
		table.put("KNA","Kia");
		table.put("KNB","Kia");
		table.put("KNC","Kia");
		table.put("KNM","Renault Samsung");
		table.put("KPA","Ssangyong");
		table.put("KPT","Ssangyong");
		table.put("L56","Renault Samsung");
		table.put("L5Y","Merato Motorcycle Taizhou Zhongneng");
		table.put("LDY","Zhongtong Coach, China");
		table.put("LGH","Dong Feng (DFM), China");
		table.put("LKL","Suzhou King Long, China");
		table.put("LSY","Brilliance Zhonghua");
		table.put("LTV","Toyota Tian Jin");
		table.put("LVS","Ford Chang An");
		table.put("LVV","Chery, China");
		table.put("LZM","MAN China");
		table.put("LZE","Isuzu Guangzhou, China");
		table.put("LZG","Shaanxi Automobile Group, China");
		table.put("LZY","Yutong Zhengzhou, China");
		table.put("MA1","Mahindra");
		table.put("MA3","Suzuki India");
		table.put("MA7","Honda Siel Cars India");
		table.put("MAL","Hyundai");
		table.put("MHR","Honda Indonesia");
		table.put("MNB","Ford Thailand");
		table.put("MNT","Nissan Thailand");
		table.put("MMB","Mitsubishi Thailand");
		table.put("MMM","Chevrolet Thailand");
		table.put("MMT","Mitsubishi Thailand");
		table.put("MM8","Mazda Thailand");
		table.put("MPA","Isuzu Thailand");
		table.put("MP1","Isuzu Thailand");
		table.put("MRH","Honda Thailand");
		table.put("MR0","Toyota Thailand");
		table.put("NLE","Mercedes-Benz Turk Truck");
		table.put("NM0","Ford Turkey");
		table.put("NM4","Tofas Turk");
		table.put("NMT","Toyota Turkiye");
		table.put("PE1","Ford Phillipines");
		table.put("PE3","Mazda Phillipines");
		table.put("PL1","Proton, Malaysia");
		table.put("SAL","Land Rover");
		table.put("SAJ","Jaguar");
		table.put("SAR","Rover");
		table.put("SCA","Rolls Royce");
		table.put("SCC","Lotus Cars");
		table.put("SCE","DeLorean Motor Cars N. Ireland (UK)");
		table.put("SCF","Aston");
		table.put("SDB","Peugeot UK");
		table.put("SFD","Alexander Dennis UK");
		table.put("SHS","Honda UK");
		table.put("SJN","Nissan UK");
		table.put("SU9","Solaris Bus & Coach (Poland)");
		table.put("TK9","SOR (Czech Republic)");
		table.put("TDM","QUANTYA Swiss Electric Movement (Switzerland)");
		table.put("TMB","\u0415\u00a0koda (Czech Republic)");
		table.put("TMK","Karosa (Czech Republic)");
		table.put("TMP","\u0415\u00a0koda trolleybuses (Czech Republic)");
		table.put("TMT","Tatra (Czech Republic)");
		table.put("TM9","\u0415\u00a0koda trolleybuses (Czech Republic)");
		table.put("TN9","Karosa (Czech Republic)"); 
		table.put("TRA","Ikarus Bus");
		table.put("TRU","Audi Hungary");
		table.put("TSE","Ikarus Egyedi Autobuszgyar, (Hungary)");
		table.put("TSM","Suzuki, (Hungary)");
		table.put("UU1","Renault Dacia, (Romania)");
		table.put("VF1","Renault");
		table.put("VF3","Peugeot");
		table.put("VF6","Renault (Trucks & Buses)");
		table.put("VF7","Citro\u0413\u00abn");
		table.put("VF8","Matra");
		table.put("VLU","Scania France");
		table.put("VNE","Irisbus (France)");
		table.put("VSE","Suzuki Spain (Santana Motors)");
		table.put("VSK","Nissan Spain");
		table.put("VSS","SEAT");
		table.put("VSX","Opel Spain");
		table.put("VS6","Ford Spain");
		table.put("VS9","Carrocerias Ayats (Spain)");
		table.put("VWV", "Volkswagen Spain");
		table.put("VX1","Zastava / Yugo Serbia");
		table.put("WAG","Neoplan");
		table.put("WAU","Audi");
		table.put("WBA","BMW");
		table.put("WBS","BMW M");
		table.put("WDB","Mercedes-Benz");
		table.put("WDC","DaimlerChrysler");
		table.put("WDD","McLaren");
		table.put("WEB","Evobus GmbH (Mercedes-Bus)");
		table.put("WF0","Ford Germany");
		table.put("WMA","MAN Germany");
		table.put("WMW","MINI");
		table.put("WP0","Porsche");
		table.put("W0L","Opel");
		table.put("WVW","Volkswagen");
		table.put("WV1","Volkswagen Commercial Vehicles");
		table.put("WV2","Volkswagen Bus/Van");
		table.put("XL9","Spyker");
		table.put("XMC","Mitsubishi (NedCar)");
		table.put("XTA","Lada/AutoVaz (Russia)");
		table.put("YK1","Saab");
		table.put("YS2","Scania AB");
		table.put("YS3","Saab");
		table.put("YS4","Scania Bus");
		table.put("YV1","Volvo Cars");
		table.put("YV4","Volvo Cars");
		table.put("YV2","Volvo Trucks");
		table.put("YV3","Volvo Buses");
		table.put("ZAM","Maserati Biturbo");
		table.put("ZAP","Piaggio/Vespa/Gilera");
		table.put("ZAR","Alfa Romeo");
		table.put("ZCG","Cagiva SpA");
		table.put("ZDM","Ducati Motor Holdings SpA");
		table.put("ZDF","Ferrari Dino");
		table.put("ZD4","Aprilia");
		table.put("ZFA","Fiat");
		table.put("ZFC","Fiat V.I.");
		table.put("ZFF","Ferrari");
		table.put("ZHW","Lamborghini");
		table.put("ZLA","Lancia");
		table.put("ZOM","OM");
		table.put("1C3","Chrysler");
		table.put("1C6","Chrysler");
		table.put("1D3","Dodge");
		table.put("1FA","Ford Motor Company");
		table.put("1FB","Ford Motor Company");
		table.put("1FC","Ford Motor Company");
		table.put("1FD","Ford Motor Company");
		table.put("1FM","Ford Motor Company");
		table.put("1FT","Ford Motor Company");
		table.put("1FU","Freightliner");
		table.put("1FV","Freightliner");
		table.put("1F9","FWD Corp.");
		// Same pattern for 1G: prefixes such as 1G1 or 1GC match their own entries first, and an
		// unlisted prefix such as 1GX falls back to this entry.
		table.put("1G","General Motors USA");
		table.put("1GC","Chevrolet Truck USA");
		table.put("1GT","GMC Truck USA");
		table.put("1G1","Chevrolet USA");
		table.put("1G2","Pontiac USA");
		table.put("1G3","Oldsmobile USA");
		table.put("1G4","Buick USA");
		table.put("1G6","Cadillac USA");
		table.put("1GM","Pontiac USA");
		table.put("1G8","Saturn USA");
		table.put("1H","Honda USA");
		table.put("1HD","Harley-Davidson");
		table.put("1J4","Jeep");
		table.put("1L","Lincoln USA");
		table.put("1ME","Mercury USA");
		table.put("1M1","Mack Truck USA");
		table.put("1M2","Mack Truck USA");
		table.put("1M3","Mack Truck USA");
		table.put("1M4","Mack Truck USA");
		table.put("1N","Nissan USA");
		table.put("1NX","NUMMI USA");
		table.put("1P3","Plymouth USA");
		table.put("1R9","Roadrunner Hay Squeeze USA");
		table.put("1VW","Volkswagen USA");
		table.put("1XK","Kenworth USA");
		table.put("1XP","Peterbilt USA");
		table.put("1YV","Mazda USA (AutoAlliance International)");
		table.put("2C3","Chrysler Canada");
		table.put("2CN","CAMI");
		table.put("2D3","Dodge Canada");
		table.put("2FA","Ford Motor Company Canada");
		table.put("2FB","Ford Motor Company Canada");
		table.put("2FC","Ford Motor Company Canada");
		table.put("2FM","Ford Motor Company Canada");
		table.put("2FT","Ford Motor Company Canada");
		table.put("2FU","Freightliner");
		table.put("2FV","Freightliner");
		table.put("2FZ","Sterling");
		table.put("2G","General Motors Canada");
		table.put("2G1","Chevrolet Canada");
		table.put("2G2","Pontiac Canada");
		table.put("2G3","Oldsmobile Canada");
		table.put("2G4","Buick Canada");
		table.put("2HG","Honda Canada");
		table.put("2HK","Honda Canada");
		table.put("2HM","Hyundai Canada");
		table.put("2M","Mercury");
		table.put("2P3","Plymouth Canada");
		table.put("2T","Toyota Canada");
		table.put("2V4","Volkswagen Canada");
		table.put("2WK","Western Star");
		table.put("2WL","Western Star");
		table.put("2WM","Western Star");
		table.put("3D3","Dodge Mexico");
		table.put("3FA","Ford Motor Company Mexico");
		table.put("3FE","Ford Motor Company Mexico");
		table.put("3G","General Motors Mexico");
		table.put("3H","Honda Mexico");
		table.put("3N","Nissan Mexico");
		table.put("3P3","Plymouth Mexico");
		table.put("3VW","Volkswagen Mexico");
		table.put("4F","Mazda USA");
		table.put("4M","Mercury");
		table.put("4S","Subaru-Isuzu Automotive");
		table.put("4T","Toyota");
		table.put("4US","BMW USA");
		table.put("4UZ","Frt-Thomas Bus");
		table.put("4V1","Volvo");
		table.put("4V2","Volvo");
		table.put("4V3","Volvo");
		table.put("4V4","Volvo");
		table.put("4V5","Volvo");
		table.put("4V6","Volvo");
		table.put("4VL","Volvo");
		table.put("4VM","Volvo");
		table.put("4VZ","Volvo");
		table.put("5F","Honda USA-Alabama");
		table.put("5L","Lincoln");
		table.put("5N1","Nissan USA");
		table.put("5NP","Hyundai USA");
		table.put("5T","Toyota USA - trucks");
		table.put("6AB","MAN Australia");
		table.put("6F4","Nissan Motor Company Australia");
		table.put("6F5","Kenworth Australia");
		table.put("6FP","Ford Motor Company Australia");
		table.put("6G1","General Motors-Holden (post Nov 2002)");
		table.put("6G2","Pontiac Australia (GTO & G8)");
		table.put("6H8","General Motors-Holden (pre Nov 2002)");
		table.put("6MM","Mitsubishi Motors Australia");
		table.put("6T1","Toyota Motor Corporation Australia");
		table.put("6U9","Privately Imported car in Australia");
		table.put("8AG","Chevrolet Argentina");
		table.put("8GG","Chevrolet Chile");
		table.put("8AP","Fiat Argentina");
		table.put("8AF","Ford Motor Company Argentina");
		table.put("8AD","Peugeot Argentina");
		table.put("8GD","Peugeot Chile");
		table.put("8A1","Renault Argentina");
		table.put("8AK","Suzuki Argentina");
		table.put("8AJ","Toyota Argentina");
		table.put("8AW","Volkswagen Argentina");
		table.put("93U","Audi Brazil");
		table.put("9BG","Chevrolet Brazil");
		table.put("935","Citro\u0413\u00abn Brazil");
		table.put("9BD","Fiat Brazil");
		table.put("9BF","Ford Motor Company Brazil");
		table.put("93H","Honda Brazil");
		table.put("9BM","Mercedes-Benz Brazil");
		table.put("936","Peugeot Brazil");
		table.put("93Y","Renault Brazil");
		table.put("9BS","Scania Brazil");
		table.put("93R","Toyota Brazil");
		table.put("9BW","Volkswagen Brazil");
		table.put("9FB","Renault Colombia");
		
		
	}
	
	
	/**
	 * The three-character lookup runs first, so a more specific entry always wins over its
	 * two-character prefix.
	 */
	public String getNameFromVin(String vinNumber){
		String name="unknown";
		// At least four characters are required even though only three are read, so a bare
		// three-character prefix such as WVW returns "unknown". This check also catches null
		// before substring could throw.
		if (vinNumber!=null && vinNumber.length()>=4){
			// Hashtable.get returns null for a missing key, which the next line uses as the signal
			// to try the shorter prefix. Example: for a VIN beginning JTD, the key JTD is absent,
			// so the lookup repeats with JT and returns that entry.
			name=table.get(vinNumber.substring(0, 3));
			if (name==null) name=table.get(vinNumber.substring(0, 2));
			// Replaces a miss on both prefixes with the sentinel, so callers never receive null
			// from this method.
			if (name==null) name="unknown";	
		}
		return name;
	}
	
	/**
	 * Reads only the tenth character and checks no others, so a malformed VIN still gets a year if
	 * that one position holds a known code.
	 */
	public String getYearFromVin(String vinNumber){
		String year="unknown";
		// Ten characters is the shortest length that contains index 9. Null or shorter input
		// returns "unknown" without a lookup.
		if (vinNumber!=null && vinNumber.length()>=10){
			// substring(9, 10) is the single character at zero-based index 9. Example: if that
			// character is A the result is "2010", and if it is L the result is "1990".
			year=tableYear.get(vinNumber.substring(9, 10));
			// Covers codes without an entry, such as lowercase letters or 0, so the method never
			// returns null.
			if (year==null) year="unknown";
		}
		return year;
	}
}
