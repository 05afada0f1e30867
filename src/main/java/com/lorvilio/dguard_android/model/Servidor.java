/*
 * Holds a server the user registered, stored in Realm: its codes, IP address, login, password,
 * name, OEM system, host, HTTP and RTSP ports, and a redirector flag. It is a plain bean with one
 * getter and setter per field. The code that reads these fields decides how they combine into a
 * connection.
 */
package com.lorvilio.dguard_android.model;

import io.realm.RealmObject;

/**
 * Servidor cadastrado pelo usuario, guardado no Realm
 */
public class Servidor extends RealmObject {

    private String cod_servidor;
    private String id;
    private String enderecoIp;
    private String login;
    private String nome;
    private String senha;
    private String sistemaOem;
    private String host;
    /**
     * Defaults to 0 when never set, as does porta_rtsp.
     */
    private int porta;
    /**
     * False unless set; the getter follows the is-prefix used for booleans.
     */
    private boolean redirecionador;
    private int porta_rtsp;

    public String getCod_servidor() {
        return cod_servidor;
    }

    public void setCod_servidor(String cod_servidor) {
        this.cod_servidor = cod_servidor;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getEnderecoIp() {
        return enderecoIp;
    }

    public void setEnderecoIp(String enderecoIp) {
        this.enderecoIp = enderecoIp;
    }

    public String getLogin() {
        return login;
    }

    public void setLogin(String login) {
        this.login = login;
    }

    public String getNome() {
        return nome;
    }

    public void setNome(String nome) {
        this.nome = nome;
    }

    public String getSenha() {
        return senha;
    }

    public void setSenha(String senha) {
        this.senha = senha;
    }

    public String getSistemaOem() {
        return sistemaOem;
    }

    public void setSistemaOem(String sistemaOem) {
        this.sistemaOem = sistemaOem;
    }

    public String getHost() {
        return host;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public int getPorta() {
        return porta;
    }

    public void setPorta(int porta) {
        this.porta = porta;
    }

    public boolean isRedirecionador() {
        return redirecionador;
    }

    public void setRedirecionador(boolean redirecionador) {
        this.redirecionador = redirecionador;
    }

    public int getPorta_rtsp() {
        return porta_rtsp;
    }

    public void setPorta_rtsp(int porta_rtsp) {
        this.porta_rtsp = porta_rtsp;
    }
}
