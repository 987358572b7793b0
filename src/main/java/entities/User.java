/*
 * Plain data holder for an account: a password and email, a long userID, an int sortierung and six
 * double ...Gewicht values whose prefixes match the six int scores of Restaurant. Unlike
 * Restaurant it is not Parcelable, and every value comes from its single constructor.
 */
package entities;

public class User {
    /**
     * password has a getter but no setter, so it stays fixed for the object's lifetime; a
     * different value needs a new User.
     */
    private String password;
    private String email;
    private long userID;
    private int sortierung;
    private double ambienteGewicht;
    private double wcGewicht;
    private double karteGewicht;
    private double essenGewicht;
    private double preisLeistungGewicht;
    private double serviceGewicht;

    /**
     * The only constructor, so every field must be supplied at once; the six trailing doubles
     * share a type, and the compiler cannot catch them being passed in the wrong order.
     */
    public User(String password, String email, long userID, int sortierung, double ambienteGewicht, double wcGewicht, double karteGewicht, double essenGewicht, double preisLeistungGewicht, double serviceGewicht) {
        this.password = password;
        this.email = email;
        this.userID = userID;
        this.sortierung = sortierung;
        this.ambienteGewicht = ambienteGewicht;
        this.wcGewicht = wcGewicht;
        this.karteGewicht = karteGewicht;
        this.essenGewicht = essenGewicht;
        this.preisLeistungGewicht = preisLeistungGewicht;
        this.serviceGewicht = serviceGewicht;
    }

    public String getPassword() {
        return password;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) { this.email = email; }

    public long getUserID() {
        return userID;
    }

    public void setUserID(long userID) {
        this.userID = userID;
    }

    /**
     * sortierung is kept as a raw int, and no range is enforced here.
     */
    public int getSortierung() {
        return sortierung;
    }

    public void setSortierung(int sortierung) {
        this.sortierung = sortierung;
    }

    /**
     * The weight getters and setters store and return the doubles unchanged, without normalising
     * or checking them.
     */
    public double getAmbienteGewicht() {
        return ambienteGewicht;
    }

    public void setAmbienteGewicht(double ambienteGewicht) {
        this.ambienteGewicht = ambienteGewicht;
    }

    public double getWcGewicht() {
        return wcGewicht;
    }

    public void setWcGewicht(double wcGewicht) {
        this.wcGewicht = wcGewicht;
    }

    public double getKarteGewicht() {
        return karteGewicht;
    }

    public void setKarteGewicht(double karteGewicht) {
        this.karteGewicht = karteGewicht;
    }

    public double getEssenGewicht() {
        return essenGewicht;
    }

    public void setEssenGewicht(double essenGewicht) {
        this.essenGewicht = essenGewicht;
    }

    public double getPreisLeistungGewicht() {
        return preisLeistungGewicht;
    }

    public void setPreisLeistungGewicht(double preisLeistungGewicht) {
        this.preisLeistungGewicht = preisLeistungGewicht;
    }

    public double getServiceGewicht() {
        return serviceGewicht;
    }

    public void setServiceGewicht(double serviceGewicht) {
        this.serviceGewicht = serviceGewicht;
    }
}
