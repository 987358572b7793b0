/*
 * Holds one restaurant record (four strings, six int scores, six double ...Schnitt values, a long
 * ID, a float gesamt and a thumbnail flag) and lets Android pass it between components as a
 * Parcelable. writeToParcel flattens the fields in a fixed order, and the Parcel constructor,
 * reached through CREATOR, reads them back in that same order. The remaining members are getters
 * and setters that store values as given, with no range or null checks.
 */
package entities;

import android.os.Parcel;
import android.os.Parcelable;

public class Restaurant implements Parcelable {
    private String name;
    private String location;
    private String locationName;
    private String kommentar;
    /**
     * Six int values that are stored and parcelled as ints; each has a double counterpart ending
     * in Schnitt, but nothing in this class links the two or recomputes one from the other.
     */
    private int ambiente;
    private int wc;
    private int karte;
    private int essen;
    private int preisLeistung;
    private int service;
    private double essenSchnitt;
    private double wcSchnitt;
    private double preisLeistungSchnitt;
    private double karteSchnitt;
    private double serviceSchnitt;
    private double ambienteSchnitt;
    /**
     * ID is written with writeLong and read with readLong, so changing its type means changing
     * both parcel methods together.
     */
    private long ID;
    /**
     * gesamt is a float and travels through writeFloat/readFloat, unlike the double ...Schnitt
     * fields.
     */
    private float gesamt;
    private boolean thumbnail;

    /**
     * Leaves strings null, numbers 0 and thumbnail false until setters fill them in.
     */
    public Restaurant() {}
    /**
     * Takes every field in declaration order; with six ints and then six doubles in a row, swapped
     * arguments of the same type still compile, so check the order at each call site.
     */
    public Restaurant(String name, String location, String locationName, String kommentar, int ambiente, int wc, int karte, int essen, int preisLeistung, int service, double essenSchnitt, double wcSchnitt, double preisLeistungSchnitt, double karteSchnitt, double serviceSchnitt, double ambienteSchnitt, long ID, float gesamt, boolean thumbnail) {
        this.name = name;
        this.location = location;
        this.locationName = locationName;
        this.kommentar = kommentar;
        this.ambiente = ambiente;
        this.wc = wc;
        this.karte = karte;
        this.essen = essen;
        this.preisLeistung = preisLeistung;
        this.service = service;
        this.essenSchnitt = essenSchnitt;
        this.wcSchnitt = wcSchnitt;
        this.preisLeistungSchnitt = preisLeistungSchnitt;
        this.karteSchnitt = karteSchnitt;
        this.serviceSchnitt = serviceSchnitt;
        this.ambienteSchnitt = ambienteSchnitt;
        this.ID = ID;
        this.gesamt = gesamt;
        this.thumbnail = thumbnail;
    }

    /**
     * A Parcel holds no field names, so these reads must follow exactly the order and types used
     * in writeToParcel; one misplaced or missing read shifts every later value, e.g. reading a
     * double where an int was written misaligns everything after it.
     */
    protected Restaurant(Parcel in) {
        name = in.readString();
        location = in.readString();
        locationName = in.readString();
        kommentar = in.readString();
        ambiente = in.readInt();
        wc = in.readInt();
        karte = in.readInt();
        essen = in.readInt();
        preisLeistung = in.readInt();
        service = in.readInt();
        essenSchnitt = in.readDouble();
        wcSchnitt = in.readDouble();
        preisLeistungSchnitt = in.readDouble();
        karteSchnitt = in.readDouble();
        serviceSchnitt = in.readDouble();
        ambienteSchnitt = in.readDouble();
        ID = in.readLong();
        gesamt = in.readFloat();
        // Any non-zero byte reads as true, while writeToParcel only ever writes 1 or 0.
        thumbnail = in.readByte() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(location);
        dest.writeString(locationName);
        dest.writeString(kommentar);
        dest.writeInt(ambiente);
        dest.writeInt(wc);
        dest.writeInt(karte);
        dest.writeInt(essen);
        dest.writeInt(preisLeistung);
        dest.writeInt(service);
        dest.writeDouble(essenSchnitt);
        dest.writeDouble(wcSchnitt);
        dest.writeDouble(preisLeistungSchnitt);
        dest.writeDouble(karteSchnitt);
        dest.writeDouble(serviceSchnitt);
        dest.writeDouble(ambienteSchnitt);
        dest.writeLong(ID);
        dest.writeFloat(gesamt);
        // A boolean is written as one byte: true becomes 1 and false becomes 0.
        dest.writeByte((byte) (thumbnail ? 1 : 0));
    }

    @Override
    public int describeContents() {
        // Returning 0 declares that the parcelled data contains no special objects such as file
        // descriptors.
        return 0;
    }

    /**
     * Android looks up this public static CREATOR field to recreate Restaurant objects from a
     * Parcel, so removing or renaming it breaks unparcelling.
     */
    public static final Creator<Restaurant> CREATOR = new Creator<Restaurant>() {
        @Override
        public Restaurant createFromParcel(Parcel in) {
            return new Restaurant(in);
        }

        @Override
        public Restaurant[] newArray(int size) {
            // Returns an array of nulls of the requested length, which the framework then fills.
            return new Restaurant[size];
        }
    };

    public String getLocationName() {
        return locationName;
    }

    public void setLocationName(String locationName) {
        this.locationName = locationName;
    }

    public String getKommentar() {return kommentar;}

    public void setKommentar(String kommentar) {this.kommentar = kommentar;}

    public boolean isThumbnail() {return thumbnail;}

    public void setThumbnail(boolean thumbnail) {this.thumbnail = thumbnail;}

    public int getService() {return service;}

    public void setService(int service) {this.service = service;}

    public float getGesamt() {return gesamt;}

    public void setGesamt(float gesamt) {this.gesamt = gesamt;}

    public long getID() {
        return ID;
    }

    public void setID(long ID) {
        this.ID = ID;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getAmbiente() {
        return ambiente;
    }

    public void setAmbiente(int ambiente) {
        this.ambiente = ambiente;
    }

    public int getWc() {
        return wc;
    }

    public void setWc(int wc) {
        this.wc = wc;
    }

    public int getKarte() {
        return karte;
    }

    public void setKarte(int karte) {
        this.karte = karte;
    }

    public int getEssen() {
        return essen;
    }

    public void setEssen(int essen) {
        this.essen = essen;
    }

    public int getPreisLeistung() {
        return preisLeistung;
    }

    public void setPreisLeistung(int preisLeistung) {
        this.preisLeistung = preisLeistung;
    }

    public double getEssenSchnitt() {
        return essenSchnitt;
    }

    public void setEssenSchnitt(double essenSchnitt) {
        this.essenSchnitt = essenSchnitt;
    }

    public double getWcSchnitt() {
        return wcSchnitt;
    }

    public void setWcSchnitt(double wcSchnitt) {
        this.wcSchnitt = wcSchnitt;
    }

    public double getPreisLeistungSchnitt() {
        return preisLeistungSchnitt;
    }

    public void setPreisLeistungSchnitt(double preisLeistungSchnitt) {
        this.preisLeistungSchnitt = preisLeistungSchnitt;
    }

    public double getKarteSchnitt() {
        return karteSchnitt;
    }

    public void setKarteSchnitt(double karteSchnitt) {
        this.karteSchnitt = karteSchnitt;
    }

    public double getServiceSchnitt() {
        return serviceSchnitt;
    }

    public void setServiceSchnitt(double serviceSchnitt) {
        this.serviceSchnitt = serviceSchnitt;
    }

    public double getAmbienteSchnitt() {
        return ambienteSchnitt;
    }

    public void setAmbienteSchnitt(double ambienteSchnitt) {
        this.ambienteSchnitt = ambienteSchnitt;
    }
}
