/*
 * Holds one member's registration and profile data as plain fields. Almost all are Strings,
 * including yes/no values such as isNRI, isBlocked, isDeleted and isPaidProfile; the exceptions
 * are an int pk and a boolean isFavourite. An instance can be built empty and filled through
 * setters, as the registration form does with the shared New_Registration.profile, or filled at
 * once by the long constructor. Some accessors do not match their field names: the languages-known
 * pair reads and writes customerImage5, and the food-habits pair uses customerImage4. Every field
 * is a String, int or boolean, so Java serialization can write instances without extra handling.
 */
package app.model;

import java.io.Serializable;

public class Profile implements Serializable {

	/**
	 * All start null. lastName and age have no setter here and are assigned only through the long
	 * constructor; the step1 to step8 fields each have their own getter and setter.
	 */
	private String aboutYourself, age, bioUrl, birthPlace, bloodGroup, city,
			complexion, country, dob, drinkingHabits, smokingHabits, emplyedIn,
			emailId, expectation, fatherName, firstName, fathrPhoneNo,
			gender, height, isNRI, kundaliUrl, lastName, motherName,
			motherPhoneNo, motherTongue, phoneNo, profileUrl, rashi, religion,
			state, step1, step2, step3,kuldevata,
			step4, step5, step6, subCaste,tob,gotra,occupation,
			step7, step8, weight, workingCity, maritalStatus,fatherOccupation, motherOccupation,
			customerImage1,validity,  password,income, isBlocked, customerImage5, customerImage4,
	cutomerImage3, cutomerImage2, highestQualification, isDeleted, isPaidProfile;

	/**
	 * Starts false; set through setFavourite and read through isFavourite.
	 */
	private boolean isFavourite;

	/**
	 * Leaves every String null, pk 0 and isFavourite false. The registration form uses this when
	 * it first creates the shared profile.
	 */
	public Profile() {
	}

	public void setKundaliUrl(String kundaliUrl) {
		this.kundaliUrl = kundaliUrl;
	}

	public String getKuldevata() {
		return kuldevata;
	}

	public void setMaritalStatus(String maritalStatus) {
		this.maritalStatus = maritalStatus;
	}

	public void setMotherName(String motherName) {
		this.motherName = motherName;
	}

	public String getMaritalStatus() {
		return maritalStatus;
	}

	public void setMotherTongue(String motherTongue) {
		this.motherTongue = motherTongue;
	}

	public String getMotherTongue() {
		return motherTongue;
	}

	public void setOccupation(String occupation) {
		this.occupation = occupation;
	}

	public void setPhoneNo(String phoneNo) {
		this.phoneNo = phoneNo;
	}

	public String getPassword() {
		return password;
	}

	public String getPhoneNo() {
		return phoneNo;
	}

	/**
	 * pk is declared further down; it stays 0 unless setPk or the long constructor assigns it.
	 */
	public int getPk() {
		return pk;
	}

	public void setSmokingHabits(String smokingHabits) {
		this.smokingHabits = smokingHabits;
	}

	public void setState(String state) {
		this.state = state;
	}

	public String getReligion() {
		return religion;
	}

	public String getSmokingHabits() {
		return smokingHabits;
	}

	public String getState() {
		return state;
	}

	public String getStep1() {
		return step1;
	}

	public String getStep2() {
		return step2;
	}

	public String getStep3() {
		return step3;
	}

	public String getStep4() {
		return step4;
	}

	public String getStep5() {
		return step5;
	}

	public void setSubCaste(String subCaste) {
		this.subCaste = subCaste;
	}

	public void setTob(String tob) {
		this.tob = tob;
	}

	public void setValidity(String validity) {
		this.validity = validity;
	}

	public void setWeight(String weight) {
		this.weight = weight;
	}

	/**
	 * Declared among the methods; being an int, it reads 0 rather than null when unset.
	 */
	private int pk;

	public void setPk(int pk) {
		this.pk = pk;
	}

	public String getTob() {
		return tob;
	}

	/**
	 * age has no setter here, so outside the long constructor it stays null.
	 */
	public String getAge() {
		return age;
	}

	public String getValidity() {
		return validity;
	}

	public void setBirthPlace(String birthPlace) {
		this.birthPlace = birthPlace;
	}

	public String getWeight() {
		return weight;
	}

	public void setBloodGroup(String bloodGroup) {
		this.bloodGroup = bloodGroup;
	}

	public String getWorkingCity() {
		return workingCity;
	}

	public void setWorkingCity(String workingCity) {
		this.workingCity = workingCity;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public boolean isFavourite() {
		return isFavourite;
	}

	public String getCity() {
		return city;
	}

	public void setCountry(String country) {
		this.country = country;
	}

	public String getCountry() {
		return country;
	}

	public String getCutomerImage2() {
		return cutomerImage2;
	}

	public void setDob(String dob) {
		this.dob = dob;
	}

	public String getDob() {
		return dob;
	}

	public void setEmailId(String emailId) {
		this.emailId = emailId;
	}

	public String getEmailId() {
		return emailId;
	}

	public String getEmplyedIn() {
		return emplyedIn;
	}

	public String getExpectation() {
		return expectation;
	}

	public String getFatherName() {
		return fatherName;
	}

	public void setFirstName(String firstName) {
		this.firstName = firstName;
	}

	public String getFirstName() {
		return firstName;
	}

	public void setGender(String gender) {
		this.gender = gender;
	}

	public String getGender() {
		return gender;
	}

	/**
	 * Builds a one-line dump headed Profiles{, quoting each String value. A null String prints
	 * inside the quotes as text, e.g. firstName='null'. password, customerImage1, customerImage4
	 * and customerImage5 are left out, so the languages-known and food-habits values do not
	 * appear; isFavourite and pk print unquoted.
	 */
	@Override
	public String toString() {
		return "Profiles{" +
				"pk=" + pk +
				", firstName='" + firstName + '\'' +
				", lastName='" + lastName + '\'' +
				", dob='" + dob + '\'' +
				", tob='" + tob + '\'' +
				", age='" + age + '\'' +
				", city='" + city + '\'' +
				", state='" + state + '\'' +
				", country='" + country + '\'' +
				", gender='" + gender + '\'' +
				", phoneNo='" + phoneNo + '\'' +
				", emailId='" + emailId + '\'' +
				", bloodGroup='" + bloodGroup + '\'' +
				", gotra='" + gotra + '\'' +
				", isNRI='" + isNRI + '\'' +
				", rashi='" + rashi + '\'' +
				", kuldevata='" + kuldevata + '\'' +
				", occupation='" + occupation + '\'' +
				", highestQualification='" + highestQualification + '\'' +
				", complexion='" + complexion + '\'' +
				", height='" + height + '\'' +
				", weight='" + weight + '\'' +
				", drinkingHabits='" + drinkingHabits + '\'' +
				", smokingHabits='" + smokingHabits + '\'' +
				", emplyedIn='" + emplyedIn + '\'' +
				", birthPlace='" + birthPlace + '\'' +
				", maritalStatus='" + maritalStatus + '\'' +
				", religion='" + religion + '\'' +
				", motherTongue='" + motherTongue + '\'' +
				", aboutYourself='" + aboutYourself + '\'' +
				", expectation='" + expectation + '\'' +
				", fatherName='" + fatherName + '\'' +
				", fatherOccupation='" + fatherOccupation + '\'' +
				", fathrPhoneNo='" + fathrPhoneNo + '\'' +
				", motherName='" + motherName + '\'' +
				", motherOccupation='" + motherOccupation + '\'' +
				", motherPhoneNo='" + motherPhoneNo + '\'' +
				", profileUrl='" + profileUrl + '\'' +
				", kundaliUrl='" + kundaliUrl + '\'' +
				", bioUrl='" + bioUrl + '\'' +
				", income='" + income + '\'' +
				", subCaste='" + subCaste + '\'' +
				", validity='" + validity + '\'' +
				", workingCity='" + workingCity + '\'' +
				", step1='" + step1 + '\'' +
				", step2='" + step2 + '\'' +
				", step3='" + step3 + '\'' +
				", step4='" + step4 + '\'' +
				", step5='" + step5 + '\'' +
				", step6='" + step6 + '\'' +
				", step7='" + step7 + '\'' +
				", step8='" + step8 + '\'' +
				", isBlocked='" + isBlocked + '\'' +
				", isDeleted='" + isDeleted + '\'' +
				", isFavourite=" + isFavourite +
				", cutomerImage2='" + cutomerImage2 + '\'' +
				", cutomerImage3='" + cutomerImage3 + '\'' +
				", isPaidProfile='" + isPaidProfile + '\'' +
				'}';
	}

	public String getGotra() {
		return gotra;
	}

	public void setHighestQualification(String highestQualification) {
		this.highestQualification = highestQualification;
	}

	public String getHighestQualification() {
		return highestQualification;
	}

	public String getIncome() {
		return income;
	}

	/**
	 * Returns the stored text as is; callers compare strings, not a boolean.
	 */
	public String getIsBlocked() {
		return isBlocked;
	}

	/**
	 * Despite the is prefix, returns the String field, which stays null unless the long
	 * constructor set it.
	 */
	public String isNRI() {
		return isNRI;
	}

	/**
	 * Assigns fields from the arguments in the order listed. step8, the customer and cutomer image
	 * fields, isPaidProfile, fatherOccupation, motherOccupation and isFavourite are not among the
	 * parameters and keep their defaults. Nearly every argument is a String, so two swapped
	 * arguments still compile and land in the wrong fields.
	 */
	public Profile(int pk, String firstName, String lastName, String dob,
			String age, String city, String state, String country,
			String gender, String phoneNo, String emailId, String bloodGroup,
			String gotra, String rashi, String kuldevata, String occupation, String highestQualification,
			String complexion, String height, String weight,
			String drinkingHabits, String smokingHabits, String emplyedIn,
			String birthPlace, String maritalStatus, String religion,
			String motherTongue, String aboutYourself, String expectation,
			String fatherName, String fathrPhoneNo, String motherName,
			String motherPhoneNo, String profileUrl, String kundaliUrl,
			String bioUrl, String isNRI, String step1, String step2,
			String step3, String step4, String step5, String step6,
			String step7, String isBlocked, String isDeleted, String income,
			String subCaste, String validity, String workingCity,
			String imagePath, String password, String tob) {
		super();
		this.pk = pk;
		this.firstName = firstName;
		this.lastName = lastName;
		this.dob = dob;
		this.age = age;
		this.city = city;
		this.state = state;
		this.country = country;
		this.gender = gender;
		this.phoneNo = phoneNo;
		this.emailId = emailId;
		this.bloodGroup = bloodGroup;
		this.gotra = gotra;
		this.rashi = rashi;
		this.kuldevata = kuldevata;
		this.occupation = occupation;
		this.highestQualification = highestQualification;
		this.complexion = complexion;
		this.height = height;
		this.weight = weight;
		this.drinkingHabits = drinkingHabits;
		this.smokingHabits = smokingHabits;
		this.emplyedIn = emplyedIn;
		this.birthPlace = birthPlace;
		this.maritalStatus = maritalStatus;
		this.religion = religion;
		this.motherTongue = motherTongue;
		this.aboutYourself = aboutYourself;
		this.expectation = expectation;
		this.fatherName = fatherName;
		this.fathrPhoneNo = fathrPhoneNo;
		this.motherName = motherName;
		this.motherPhoneNo = motherPhoneNo;
		this.profileUrl = profileUrl;
		this.kundaliUrl = kundaliUrl;
		this.bioUrl = bioUrl;
		// Stored as text and read back through isNRI().
		this.isNRI = isNRI;
		this.step1 = step1;
		this.step2 = step2;
		this.step3 = step3;
		this.step4 = step4;
		this.step5 = step5;
		this.step6 = step6;
		this.step7 = step7;
		this.isBlocked = isBlocked;
		this.isDeleted = isDeleted;
		this.income = income;
		this.subCaste = subCaste;
		this.validity = validity;
		this.workingCity = workingCity;
		this.profileUrl = profileUrl;
		this.password = password;
		this.tob=tob;
	}

	public String getCustomerImage1() {
		return customerImage1;
	}

	/**
	 * Writes customerImage5. getLanguagesKnown reads the same field, so this pair and that field
	 * share one value.
	 */
	public void setLanguagesKnown(String languagesKnown) {
		this.customerImage5 = languagesKnown;
	}

	public String getKundaliUrl() {
		return kundaliUrl;
	}

	/**
	 * Returns customerImage5, the value setLanguagesKnown stored.
	 */
	public String getLanguagesKnown() {
		return customerImage5;
	}

	public void setMotherPhoneNo(String motherPhoneNo) {
		this.motherPhoneNo = motherPhoneNo;
	}

	public String getMotherName() {
		return motherName;
	}

	public String getMotherPhoneNo() {
		return motherPhoneNo;
	}

	/**
	 * Kept as the String given; toString leaves it out.
	 */
	public void setPassword(String password) {
		this.password = password;
	}

	public String getOccupation() {
		return occupation;
	}

	public void setProfileUrl(String profileUrl) {
		this.profileUrl = profileUrl;
	}

	public void setRashi(String rashi) {
		this.rashi = rashi;
	}

	public void setReligion(String religion) {
		this.religion = religion;
	}

	public String getProfileUrl() {
		return profileUrl;
	}

	public String getRashi() {
		return rashi;
	}

	public void setStep1(String step1) {
		this.step1 = step1;
	}

	public void setStep2(String step2) {
		this.step2 = step2;
	}

	public void setStep3(String step3) {
		this.step3 = step3;
	}

	public void setStep4(String step4) {
		this.step4 = step4;
	}

	public void setStep5(String step5) {
		this.step5 = step5;
	}

	public void setStep6(String step6) {
		this.step6 = step6;
	}

	public void setStep7(String step7) {
		this.step7 = step7;
	}

	public void setStep8(String step8) {
		this.step8 = step8;
	}

	public String getStep6() {
		return step6;
	}

	public String getStep7() {
		return step7;
	}

	public String getStep8() {
		return step8;
	}

	public String getSubCaste() {
		return subCaste;
	}

	public String getAboutYourself() {
		return aboutYourself;
	}

	public void setBioUrl(String bioUrl) {
		this.bioUrl = bioUrl;
	}

	public String getBioUrl() {
		return bioUrl;
	}

	public String getBirthPlace() {
		return birthPlace;
	}

	public String getBloodGroup() {
		return bloodGroup;
	}

	public void setComplexion(String complexion) {
		this.complexion = complexion;
	}

	public String getComplexion() {
		return complexion;
	}

	public void setCutomerImage2(String cutomerImage2) {
		this.cutomerImage2 = cutomerImage2;
	}

	public void setCutomerImage3(String cutomerImage3) {
		this.cutomerImage3 = cutomerImage3;
	}

	public String getCutomerImage3() {
		return cutomerImage3;
	}

	public void setDrinkingHabits(String drinkingHabits) {
		this.drinkingHabits = drinkingHabits;
	}

	public String getDrinkingHabits() {
		return drinkingHabits;
	}

	public void setEmplyedIn(String emplyedIn) {
		this.emplyedIn = emplyedIn;
	}

	public void setExpectation(String expectation) {
		this.expectation = expectation;
	}

	public void setFatherName(String fatherName) {
		this.fatherName = fatherName;
	}

	public void setFathrPhoneNo(String fathrPhoneNo) {
		this.fathrPhoneNo = fathrPhoneNo;
	}

	public String getFathrPhoneNo() {
		return fathrPhoneNo;
	}

	/**
	 * Writes customerImage4. getFoodHabits reads the same field, so this pair and that field share
	 * one value.
	 */
	public void setFoodHabits(String foodHabits) {
		this.customerImage4 = foodHabits;
	}

	/**
	 * Returns customerImage4, the value setFoodHabits stored.
	 */
	public String getFoodHabits() {
		return customerImage4;
	}

	public void setGotra(String gotra) {
		this.gotra = gotra;
	}

	public void setHeight(String height) {
		this.height = height;
	}

	public String getHeight() {
		return height;
	}

	public void setIncome(String income) {
		this.income = income;
	}

	/**
	 * isPaidProfile has no getter here; toString is the only reader in this class.
	 */
	public void setIsPaidProfile(String isPaidProfile) {
		this.isPaidProfile = isPaidProfile;
	}

	public void setCustomerImage1(String customerImage1) {
		this.customerImage1 = customerImage1;
	}

	public void setKuldevata(String kuldevata) {
		this.kuldevata = kuldevata;
	}

	public void setAboutYourself(String aboutYourself) {
		this.aboutYourself = aboutYourself;
	}

	/**
	 * Besides the default of false, this is the only writer of isFavourite; the long constructor
	 * does not set it.
	 */
	public void setFavourite(boolean favourite) {
		isFavourite = favourite;
	}
}
