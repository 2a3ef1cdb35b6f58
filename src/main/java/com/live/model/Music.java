/*
 * Holds one track's device number, name, duration and image; all are set in the constructors and
 * only read afterwards.
 */
package com.live.model;

/**
 * 曲目：设备上的编号、名称、时长（秒）和图片（自然音才有）
 */
public class Music {
    private int id;
    private String name;
    private int duration;
    private int imageId;

    /**
     * This constructor leaves imageId at 0.
     */
    public Music(int id, String name, int duration) {
        this.id = id;
        this.name = name;
        this.duration = duration;
    }

    public Music(int id, String name, int duration, int imageId) {
        this(id, name, duration);
        this.imageId = imageId;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public int getDuration() {
        return duration;
    }

    public int getImageId() {
        return imageId;
    }
}
