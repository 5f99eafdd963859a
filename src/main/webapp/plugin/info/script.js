/* The info plug-in's add form needs no script of its own. */
