package com.brarera.iqos.main.fragments.af.a;

public interface ContentLoader {

    void load();
}
