/*
 * Loads sounds into Android MediaPlayer instances and creates the engine's audio objects by code:
 * 1000 gives a voice, 1001 a SoundPool bank, 1002 a player handle, and anything else comes from
 * the base engine. startLoad wraps a new player in a handle, binds the entry to that player,
 * starts asynchronous preparation and reports state 1 with the handle. onPrepared and onError
 * later find the entry through the same binding and report state 0.
 */
package com.nornetor.android.audio;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;

import com.nornetor.android.resource.asset.AssetUtils;
import com.nornetor.audio.SoundEngine;
import com.nornetor.audio.SoundSource;
import com.nornetor.resource.ResourceBank;
import com.nornetor.resource.ResourceEntry;

import java.io.IOException;

public class MediaPlayerLoader extends SoundEngine implements
MediaPlayer.OnErrorListener, MediaPlayer.OnPreparedListener {
    //  fields
    private Context context;
    
    //  construction
    protected MediaPlayerLoader(ResourceBank creator, Context context) {
        super(creator);
        this.context = context;
    }
    
    //  callbacks
    @Override
    protected Object createObject(int codeType, int objectType, Object data) {
        Object result = null;
        switch (codeType) {
        case 1000:
            result = new MediaPlayerVoice(this, objectType, (MediaPlayerHandle) data);
            break;
        case 1001:
            // A bank is made only for object type 1, with data as its maximum stream count; other
            // types fall through to the base class.
            if (objectType==1)
                result = new SoundPoolBank(this, getCreator(), (Integer) data);
            break;
        case 1002:
            result = new MediaPlayerHandle(this, (MediaPlayer) data);
            break; }
        if (result==null)
            result = super.createObject(codeType, objectType, data);
        return result;
    }
    
    @Override
    public void startLoad(ResourceEntry entry) {
        AssetFileDescriptor afd = null;
        MediaPlayer player = null;
        try {
            afd = AssetUtils.openAssetFd(context, entry.getName());
            player = new MediaPlayer();
            player.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
            // The descriptor may be closed as soon as setDataSource returns, so it is not held
            // open during preparation.
            afd.close();
            SoundSource handle = (SoundSource) newObject(1002, player);
            // Binding must come before prepareAsync, since the prepared and error callbacks can
            // only reach the entry through it.
            bind(entry, player);
            player.setOnPreparedListener(this);
            player.setOnErrorListener(this);
            player.prepareAsync();
            entry.notifyState(1, handle); }
        
        catch (IOException e) {
            // Either resource may still be null if opening failed early; state 0 with no value
            // marks the failed load.
            if (player!=null) player.release();
            if (afd!=null) try { afd.close(); } catch (IOException ignored) { }
            entry.notifyState(0, (Object) null); } }
    
    protected final Context getContext() { return context; }
    
    private void bind(ResourceEntry entry, MediaPlayer player) { addEntry(entry, player); }
    
    private ResourceEntry entryFor(MediaPlayer player) { return findEntry(player); }
    
    @Override
    public void onPrepared(MediaPlayer player) {
        ResourceEntry entry = entryFor(player);
        SoundSource handle = (SoundSource) entry.getValue();
        if (handle!=null) handle.setLoops(player.getDuration());
        entry.notifyState(0, handle); }
    
    @Override
    public boolean onError(MediaPlayer player, int what, int extra) {
        ResourceEntry entry = entryFor(player);
        // Only a player still loading (flag 64) is released; a prepared one may still be in use
        // by its voices.
        boolean loading = entry.hasAnyFlag2(64);
        entry.notifyState(0, (Object) null);
        if (loading) player.release();
        return true; } }
