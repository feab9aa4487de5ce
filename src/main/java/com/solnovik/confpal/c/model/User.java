/*
 * Holds one person's profile: a single name field alongside first, middle and last name, a suffix
 * and credentials, two title and organization pairs, three email fields, phone numbers, web and
 * social profile strings, a bio and photo, a postal address, a password and a status code. Every
 * field is a String except status, and each accessor stores or returns its value as given, with no
 * validation, trimming or formatting. No field is derived from another, so keeping related fields
 * in step is up to the code that fills the bean.
 */
package com.solnovik.confpal.c.model;

public class User extends BaseBean {

    private static final long serialVersionUID = 6957234818881055005L;

    /**
     * name is not built from firstName, middleName and lastName, and setting those parts leaves it
     * unchanged. A display name made from the parts has to be assembled by the caller.
     */
    private String name;
    private String firstName;
    private String middleName;
    private String lastName;
    private String suffix;
    private String credentials;
    private String title;
    private String organization;
    /**
     * title2 and organization2 form a second title and organization pair, independent of the
     * first; either may be null while the other is set.
     */
    private String title2;
    private String organization2;
    /**
     * email, email1 and email2 are three unrelated fields. Nothing checks their format or that
     * they differ, and none falls back to another when null.
     */
    private String email;
    private String email1;
    private String email2;
    private String phone;
    private String cellphone;
    private String url;
    /**
     * linkedin, twitter and facebook are free-text strings, and no URL or handle format is
     * enforced.
     */
    private String linkedin;
    private String twitter;
    private String facebook;
    private String bio;
    private String photo;
    /**
     * The address is split across six strings with no country-specific rule. addrZip is text, so
     * leading zeros and letters are kept.
     */
    private String addrStreet1;
    private String addrStreet2;
    private String addrCity;
    private String addrState;
    private String addrZip;
    private String addrCountry;
    /**
     * The password is held as an ordinary String field and returned unchanged by getPassword; this
     * class neither hashes nor clears it.
     */
    private String password;
    /**
     * status is an int with no defined range here; a new User reads 0 until setStatus is called.
     */
    private int status;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getMiddleName() {
        return middleName;
    }

    public void setMiddleName(String middleName) {
        this.middleName = middleName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public String getSuffix() {
        return suffix;
    }

    public void setSuffix(String suffix) {
        this.suffix = suffix;
    }

    public String getCredentials() {
        return credentials;
    }

    public void setCredentials(String credentials) {
        this.credentials = credentials;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getOrganization() {
        return organization;
    }

    public void setOrganization(String organization) {
        this.organization = organization;
    }

    public String getTitle2() {
        return title2;
    }

    public void setTitle2(String title2) {
        this.title2 = title2;
    }

    public String getOrganization2() {
        return organization2;
    }

    public void setOrganization2(String organization2) {
        this.organization2 = organization2;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getEmail1() {
        return email1;
    }

    public void setEmail1(String email1) {
        this.email1 = email1;
    }

    public String getEmail2() {
        return email2;
    }

    public void setEmail2(String email2) {
        this.email2 = email2;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getCellphone() {
        return cellphone;
    }

    public void setCellphone(String cellphone) {
        this.cellphone = cellphone;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getLinkedin() {
        return linkedin;
    }

    public void setLinkedin(String linkedin) {
        this.linkedin = linkedin;
    }

    public String getTwitter() {
        return twitter;
    }

    public void setTwitter(String twitter) {
        this.twitter = twitter;
    }

    public String getFacebook() {
        return facebook;
    }

    public void setFacebook(String facebook) {
        this.facebook = facebook;
    }

    public String getBio() {
        return bio;
    }

    public void setBio(String bio) {
        this.bio = bio;
    }

    public String getPhoto() {
        return photo;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    public String getAddrStreet1() {
        return addrStreet1;
    }

    public void setAddrStreet1(String addrStreet1) {
        this.addrStreet1 = addrStreet1;
    }

    public String getAddrStreet2() {
        return addrStreet2;
    }

    public void setAddrStreet2(String addrStreet2) {
        this.addrStreet2 = addrStreet2;
    }

    public String getAddrCity() {
        return addrCity;
    }

    public void setAddrCity(String addrCity) {
        this.addrCity = addrCity;
    }

    public String getAddrState() {
        return addrState;
    }

    public void setAddrState(String addrState) {
        this.addrState = addrState;
    }

    public String getAddrZip() {
        return addrZip;
    }

    public void setAddrZip(String addrZip) {
        this.addrZip = addrZip;
    }

    public String getAddrCountry() {
        return addrCountry;
    }

    public void setAddrCountry(String addrCountry) {
        this.addrCountry = addrCountry;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
