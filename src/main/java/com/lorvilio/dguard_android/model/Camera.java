/*
 * Holds one server camera: id, name, URL, digest and an RTSP stream address. It is a RealmObject,
 * so it can be stored, and Serializable, so lists of cameras can travel in bundles and intents.
 * getNormalInstance copies every field into a new object not attached to Realm.
 */
package com.lorvilio.dguard_android.model;

import java.io.Serializable;

import io.realm.RealmObject;

/**
 * Camera de um servidor; as selecionadas ficam guardadas no Realm (ServidorProperties)
 */
public class Camera extends RealmObject implements Serializable {

    /**
     * Fixed, so a serialized camera reads back while the class stays compatible.
     */
    private static final long serialVersionUID = 1L;

    private String id;
    private String name;
    private String url;
    private String digest;
    private String stream_rtsp;

    /**
     * No-argument constructor, which Realm needs to create instances.
     */
    public Camera() {
    }

    /**
     * stream_rtsp stays null here and must be set on its own.
     */
    public Camera(String id, String name, String url, String digest) {
        this.id = id;
        this.name = name;
        this.url = url;
        this.digest = digest;
    }

    /**
     * Copia simples (fora do Realm) da camera, com todos os campos
     */
    public static Camera getNormalInstance(Camera camera) {
        // Reads through the getters, so a Realm-managed camera gives its stored values.
        Camera normal = new Camera(camera.getId(), camera.getName(), camera.getUrl(), camera.getDigest());
        normal.setStream_rtsp(camera.getStream_rtsp());
        return normal;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getDigest() {
        return digest;
    }

    public void setDigest(String digest) {
        this.digest = digest;
    }

    public String getStream_rtsp() {
        return stream_rtsp;
    }

    public void setStream_rtsp(String stream_rtsp) {
        this.stream_rtsp = stream_rtsp;
    }
}
