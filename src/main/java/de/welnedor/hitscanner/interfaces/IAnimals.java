/*
 * Pairs string key constants with getters that expose the values of one animal record. ALPHA_LOM
 * and LOM have keys but no getter, while getAnimalID and getAnimalStringID have getters but no
 * key.
 */
package de.welnedor.hitscanner.interfaces;

public interface IAnimals {
	
	
	String DATE = "DATE";
	long getListNumber();
	String getDate();
	
	String NUMBER = "NUMBER";
	String POS = "POS";
	long getAnimalPos();
	
	String ABO = "ABO";
	String getABO();
	
	String AI = "AI";
	String getAI();
	
	String AK = "AK";
	String getAK();
	
	/**
	 * Unlike most keys here, this one has no getter beside it.
	 */
	String ALPHA_LOM = "ALPHA_LOM";
	
	String ASP = "ASP";
	String getASP();
	
	String BHV = "BHV";
	String getBHV();
	
	String BHV1_IMP = "BHV1_IMP";
	String getBHV1_IMP();
	
	String BRU = "BRU";
	String getBRU();
	
	String BTV = "BTV";
	String getBTV();
	
	String BTV_IMP = "BTV_IMP";
	String getBTV_IMP();
	
	String BVD = "BVD";
	String getBVD();
	
	String BVD_IMP = "BVD_IMP";
	String getBVD_IMP();
	
	String CHL = "CHL";
	String getCHL();
	
	String IA = "IA";
	String getIA();
	
	String KSP = "KSP";
	String getKSP();
	
	String LEU = "LEU";
	String getLEU();
	
	String LOM = "LOM";
	
	String MAP = "MAP";
	String getMAP();
	
	String MKS = "MKS";
	String getMKS();
	
	String NEO = "NEO";
	String getNEO();
	
	String QFI = "QFI";
	String getQFI();
	
	String SBV = "SBV";
	String getSBV();
	
	String SON = "SON";
	String getSON();
	
	String SONT = "SONT";
	String getSONT();
	
	String TBC = "TBC";
	String getTBC();
	
	String TIER_ART = "TIER_ART";
	String getTierArt();
	
	/**
	 * The key's text differs from the constant's name, so code that uses TIER_AGE gets
	 * "UNTS_ALTER".
	 */
	String TIER_AGE = "UNTS_ALTER";
	String getAge();
	
	
	String USER = "USER";
	long getUser();
	
	String REAL_USER = "REAL_USER";
	long getRealUser();
	
	/**
	 * getProbeID and getAnimalID both follow this key, but only getProbeID matches its name.
	 */
	String PROBE_ID = "PROBE_ID";
	String getProbeID();
	String getAnimalID();
	
	String getAnimalStringID();
	

}
