package com.cyvolio.reader.service;

interface ITingshuPlayer {
    void Play(String url);
    void Pause();
    void Resume();
    void Stop();
    void seekTo(int millsec);
}
