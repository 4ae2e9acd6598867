-- Database of a publication package (pubs/<id>/IssueData.sqlite), read by PubbDBHelper.
-- The package zip holds IssueData.sqlite and assets/ (images and GPX files named relative to it).
-- Localizable texts are JSON objects keyed by upper-case locale ({"IT": ..., "EN": ...}), in Markdown;
-- a link whose href is an objectId of this database opens that page, itinerary or POI.
-- Ordered lists of children are JSON arrays of objectIds.

-- Exactly one row: the publication itself
CREATE TABLE Pubblicazione (
    localizableName TEXT NOT NULL,
    localizableText TEXT,
    images TEXT NOT NULL DEFAULT '[]',
    geoJSON TEXT,                           -- areas of the offline map (GeoJSON polygons)
    itinerari TEXT NOT NULL DEFAULT '[]',
    pois TEXT NOT NULL DEFAULT '[]',
    mapId TEXT NOT NULL,                    -- tile set of the offline map
    mapAccessToken TEXT NOT NULL,
    mapMinZoom INTEGER NOT NULL,
    mapMaxZoom INTEGER NOT NULL
);

CREATE TABLE Itinerario (
    id INTEGER PRIMARY KEY AUTOINCREMENT,
    objectId TEXT NOT NULL UNIQUE,
    localizableName TEXT NOT NULL,
    localizableText TEXT,
    images TEXT NOT NULL DEFAULT '[]',
    gpx TEXT,                               -- GPX track under assets/, NULL when there is none
    pois TEXT NOT NULL DEFAULT '[]'         -- in route order, the first is the start
);

CREATE TABLE PuntoInteresse (
    id INTEGER PRIMARY KEY AUTOINCREMENT,
    objectId TEXT NOT NULL UNIQUE,
    localizableName TEXT NOT NULL,
    localizableText TEXT,
    images TEXT NOT NULL DEFAULT '[]',
    latitude REAL,
    longitude REAL,
    address TEXT,
    tel TEXT,
    email TEXT,
    www TEXT,
    externalObjectId TEXT                   -- services BaseObject.objectId of the same place, if any
);

CREATE TABLE PaginaStatica (
    id INTEGER PRIMARY KEY AUTOINCREMENT,
    objectId TEXT NOT NULL UNIQUE,
    localizableName TEXT NOT NULL,
    localizableText TEXT,
    images TEXT NOT NULL DEFAULT '[]',
    itinerari TEXT NOT NULL DEFAULT '[]',
    pois TEXT NOT NULL DEFAULT '[]'
);
