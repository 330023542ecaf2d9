package com.QuariRix.maApp1;

final class ShowTrackInfoRunnable235 implements Runnable {
    final Radio116235 radio;
    final AudioItem item;

    ShowTrackInfoRunnable235(Radio116235 radio, AudioItem item) {
        this.radio = radio;
        this.item = item;
    }

    /**
     * Shows dialog 2 from the item alone. Every other field is reset so nothing from a previous
     * lookup appears in it.
     */
    @Override
    public void run() {
        radio.removeDialog(3);
        Radio116235.access$4200(this.radio);
        Radio116235.access$5000(this.radio);

        radio.trackInfoTitle = this.item.getTitle();
        radio.trackInfoArtist = "";
        radio.trackInfoAlbum = "";
        radio.trackInfoYear = "";
        radio.trackInfoShoutcast = "";
        radio.trackInfoSubtitle = this.item.getSubtitle();
        Radio116235.access$4600(this.radio);
        radio.showingTrackInfo = true;
        radio.showDialog(2);
    }
}
