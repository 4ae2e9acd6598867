-- Services database shipped as assets/BaseData.sqlite (AppConfig.DATA_DB).
-- The unpacker copies it out; DBHelper reads it and ParseDBHelper syncs BaseObject rows into it.
-- Rebuild the asset: python3 -c "import sqlite3,sys; sqlite3.connect(sys.argv[1]).executescript(open(sys.argv[2]).read())" src/main/assets/BaseData.sqlite src/main/sql/BaseData.sql
-- Localizable texts are JSON objects keyed by upper-case locale ({"IT": ..., "EN": ...}).

CREATE TABLE BaseObject (
    id INTEGER PRIMARY KEY AUTOINCREMENT,
    objectId TEXT UNIQUE,
    localizableName TEXT,
    localizableText TEXT,
    localizableExtra TEXT,
    latitude REAL,
    longitude REAL,
    address TEXT,
    tel TEXT,
    email TEXT,
    www TEXT,
    attributes TEXT,
    image TEXT
);

CREATE TABLE BaseCategory (
    id INTEGER PRIMARY KEY AUTOINCREMENT,
    objectId TEXT UNIQUE,
    localizableName TEXT,
    parent INTEGER REFERENCES BaseCategory(id)
);

CREATE TABLE mmObjectCategory (
    idObject INTEGER REFERENCES BaseObject(id),
    idCategory INTEGER REFERENCES BaseCategory(id),
    idCategoryRoot INTEGER REFERENCES BaseCategory(id)
);

CREATE TABLE BaseAttribute (
    objectId TEXT PRIMARY KEY,
    localizableName TEXT,
    icon TEXT
);

-- The root categories named by AppConfig.FILTRO_SERVIZI (nothing syncs categories from the server)
INSERT INTO BaseCategory (objectId, localizableName, parent) VALUES
    ('CatRistoro', '{"IT": "Ristoranti", "EN": "Restaurants"}', NULL),
    ('CatAlloggio', '{"IT": "Alloggi", "EN": "Accommodation"}', NULL),
    ('CatCultura', '{"IT": "Cultura", "EN": "Culture"}', NULL),
    ('CatFarmacie', '{"IT": "Farmacie", "EN": "Pharmacies"}', NULL);
