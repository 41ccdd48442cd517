/*
 * Aggregate of 23 typed metadata entries for one item, each a BaseDetailsModel subclass and any of
 * which may be null. It is Parcelable: writeToParcel emits every entry with writeParcelable, and
 * the Parcel constructor reads them back in the same sequence. That sequence differs from the
 * field declaration order, so the two lists must be edited together. If they drift apart, a
 * parceled entry can land in a field of another type and throw ClassCastException. The getters and
 * setters only store and return references.
 */
package com.zendavel.qsirch.models;

import android.os.Parcel;
import android.os.Parcelable;

public class MetadataInfo implements Parcelable {

    /**
     * Field names keep underscores, and the accessors follow them, for example getImages_quality.
     * Renaming a field does not change the parcel layout, which depends only on the order of the
     * read and write calls.
     */
    private ImagesQuality images_quality;
    private TakenDate taken_date;
    private SampleRate sample_rate;
    private Channels channels;
    private Duration duration;
    private ReleaseDate release_date;
    private Album album;
    private Title title;
    private MusicalGenre musical_genre;
    private Artist artist;
    private TrackNumber track_number;
    private VideosQuality videos_quality;
    private LensModel lens_model;
    /**
     * Its accessors carry the same _f suffix: getExposure_time_f and setExposure_time_f.
     */
    private ExposureTime exposure_time_f;
    private DisplayResolution display_resolution;
    private Make make;
    private Flash flash;
    private IsoSpeedRatings iso_speed_ratings;
    private FocalLength focal_length;
    private Model model;
    private FNumber f_number;
    private Producer producer;
    private Author author;

    /**
     * Returns null when no image-quality entry was set, or when null was parceled for it.
     */
    public ImagesQuality getImages_quality() {
        return images_quality;
    }

    /**
     * Stores the reference as given, with no copy, so later changes to the passed object show
     * through this getter.
     */
    public void setImages_quality(ImagesQuality images_quality) {
        this.images_quality = images_quality;
    }

    public TakenDate getTaken_date() {
        return taken_date;
    }

    public void setTaken_date(TakenDate taken_date) {
        this.taken_date = taken_date;
    }

    public SampleRate getSample_rate() {
        return sample_rate;
    }

    public void setSample_rate(SampleRate sample_rate) {
        this.sample_rate = sample_rate;
    }

    public Channels getChannels() {
        return channels;
    }

    public void setChannels(Channels channels) {
        this.channels = channels;
    }

    public Duration getDuration() {
        return duration;
    }

    public void setDuration(Duration duration) {
        this.duration = duration;
    }

    public ReleaseDate getRelease_date() {
        return release_date;
    }

    public void setRelease_date(ReleaseDate release_date) {
        this.release_date = release_date;
    }

    public Album getAlbum() {
        return album;
    }

    public void setAlbum(Album album) {
        this.album = album;
    }

    public Title getTitle() {
        return title;
    }

    public void setTitle(Title title) {
        this.title = title;
    }

    public MusicalGenre getMusical_genre() {
        return musical_genre;
    }

    public void setMusical_genre(MusicalGenre musical_genre) {
        this.musical_genre = musical_genre;
    }

    public Artist getArtist() {
        return artist;
    }

    public void setArtist(Artist artist) {
        this.artist = artist;
    }

    public TrackNumber getTrack_number() {
        return track_number;
    }

    public void setTrack_number(TrackNumber track_number) {
        this.track_number = track_number;
    }

    public VideosQuality getVideos_quality() {
        return videos_quality;
    }

    public void setVideos_quality(VideosQuality videos_quality) {
        this.videos_quality = videos_quality;
    }

    public LensModel getLens_model() {
        return lens_model;
    }

    public void setLens_model(LensModel lens_model) {
        this.lens_model = lens_model;
    }

    public ExposureTime getExposure_time_f() {
        return exposure_time_f;
    }

    public void setExposure_time_f(ExposureTime exposure_time_f) {
        this.exposure_time_f = exposure_time_f;
    }

    public DisplayResolution getDisplay_resolution() {
        return display_resolution;
    }

    public void setDisplay_resolution(DisplayResolution display_resolution) {
        this.display_resolution = display_resolution;
    }

    public Make getMake() {
        return make;
    }

    public void setMake(Make make) {
        this.make = make;
    }

    public Flash getFlash() {
        return flash;
    }

    public void setFlash(Flash flash) {
        this.flash = flash;
    }

    public IsoSpeedRatings getIso_speed_ratings() {
        return iso_speed_ratings;
    }

    public void setIso_speed_ratings(IsoSpeedRatings iso_speed_ratings) {
        this.iso_speed_ratings = iso_speed_ratings;
    }

    public FocalLength getFocal_length() {
        return focal_length;
    }

    public void setFocal_length(FocalLength focal_length) {
        this.focal_length = focal_length;
    }

    /**
     * The Model here is the metadata entry type declared in this package.
     */
    public Model getModel() {
        return model;
    }

    public void setModel(Model model) {
        this.model = model;
    }

    public FNumber getF_number() {
        return f_number;
    }

    public void setF_number(FNumber f_number) {
        this.f_number = f_number;
    }

    public Producer getProducer() {
        return producer;
    }

    public void setProducer(Producer producer) {
        this.producer = producer;
    }

    /**
     * Author is the last entry written and read in the parcel layout.
     */
    public Author getAuthor() {
        return author;
    }

    public void setAuthor(Author author) {
        this.author = author;
    }

    /**
     * Reads entries in the exact order writeToParcel writes them. Each readParcelable uses the
     * entry class's loader to resolve the written class name, and returns null for a slot written
     * as null.
     */
    protected MetadataInfo(Parcel in) {
        images_quality = in.readParcelable(ImagesQuality.class.getClassLoader());
        taken_date = in.readParcelable(TakenDate.class.getClassLoader());
        // Lens model through f_number come right after taken_date here, although they are declared
        // after videos_quality. This position matches writeToParcel, not the field list.
        lens_model = in.readParcelable(LensModel.class.getClassLoader());
        exposure_time_f = in.readParcelable(ExposureTime.class.getClassLoader());
        display_resolution = in.readParcelable(DisplayResolution.class.getClassLoader());
        make = in.readParcelable(Make.class.getClassLoader());
        flash = in.readParcelable(Flash.class.getClassLoader());
        iso_speed_ratings = in.readParcelable(IsoSpeedRatings.class.getClassLoader());
        focal_length = in.readParcelable(FocalLength.class.getClassLoader());
        model = in.readParcelable(Model.class.getClassLoader());
        f_number = in.readParcelable(FNumber.class.getClassLoader());
        // Sample rate starts the second run, which covers sample_rate through videos_quality in
        // declaration order.
        sample_rate = in.readParcelable(SampleRate.class.getClassLoader());
        channels = in.readParcelable(Channels.class.getClassLoader());
        duration = in.readParcelable(Duration.class.getClassLoader());
        release_date = in.readParcelable(ReleaseDate.class.getClassLoader());
        album = in.readParcelable(Album.class.getClassLoader());
        title = in.readParcelable(Title.class.getClassLoader());
        musical_genre = in.readParcelable(MusicalGenre.class.getClassLoader());
        artist = in.readParcelable(Artist.class.getClassLoader());
        track_number = in.readParcelable(TrackNumber.class.getClassLoader());
        videos_quality = in.readParcelable(VideosQuality.class.getClassLoader());
        // Producer and author close the sequence in both methods. A new entry appended here must
        // also be appended at the end of writeToParcel.
        producer = in.readParcelable(Producer.class.getClassLoader());
        author = in.readParcelable(Author.class.getClassLoader());
    }

    /**
     * Goes through the protected Parcel constructor, which is the class's only constructor.
     */
    public static final Creator<MetadataInfo> CREATOR = new Creator<MetadataInfo>() {
        @Override
        public MetadataInfo createFromParcel(Parcel in) {
            return new MetadataInfo(in);
        }

        @Override
        public MetadataInfo[] newArray(int size) {
            return new MetadataInfo[size];
        }
    };

    /**
     * Reports no special object types, returning 0 whatever entries are set.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes all 23 entries with the same flags. Each non-null entry is preceded by its class name
     * so the reader can find that class's CREATOR; a null entry is written as a null marker.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Must stay first, mirroring the first read in the Parcel constructor.
        dest.writeParcelable(images_quality, flags);
        dest.writeParcelable(taken_date, flags);
        dest.writeParcelable(lens_model, flags);
        dest.writeParcelable(exposure_time_f, flags);
        dest.writeParcelable(display_resolution, flags);
        dest.writeParcelable(make, flags);
        dest.writeParcelable(flash, flags);
        dest.writeParcelable(iso_speed_ratings, flags);
        dest.writeParcelable(focal_length, flags);
        dest.writeParcelable(model, flags);
        dest.writeParcelable(f_number, flags);
        dest.writeParcelable(sample_rate, flags);
        dest.writeParcelable(channels, flags);
        dest.writeParcelable(duration, flags);
        dest.writeParcelable(release_date, flags);
        dest.writeParcelable(album, flags);
        dest.writeParcelable(title, flags);
        dest.writeParcelable(musical_genre, flags);
        dest.writeParcelable(artist, flags);
        dest.writeParcelable(track_number, flags);
        dest.writeParcelable(videos_quality, flags);
        dest.writeParcelable(producer, flags);
        dest.writeParcelable(author, flags);
    }
}
