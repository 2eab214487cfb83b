/* Stand-in for Unity's native libraries main, unity and il2cpp (the Unity engine is not rebuilt):
   the build makes libmain.so, libunity.so and libil2cpp.so from this empty file, so that
   BaseActivity.loadNativeLibrary finds and loads all three. */
