-- Sample publication "Lecco, il centro": loaded into the schema of src/main/sql/IssueData.sql.
-- Links in texts name the objectId of a page, itinerary or POI of this publication.
INSERT INTO Pubblicazione (localizableName, localizableText, images, geoJSON, itinerari, pois, mapId, mapAccessToken, mapMinZoom, mapMaxZoom) VALUES (
    '{"IT": "Lecco, il centro", "EN": "Lecco, the centre"}',
    '{"IT": "Una passeggiata nel centro di Lecco. Leggi la [storia della città](pagStoria).", "EN": "A walk in the centre of Lecco. Read the [history of the town](pagStoria)."}',
    '["cover.png"]',
    '{"type": "FeatureCollection", "features": [{"type": "Feature", "properties": {}, "geometry": {"type": "Polygon", "coordinates": [[[9.385, 45.848], [9.400, 45.848], [9.400, 45.862], [9.385, 45.862], [9.385, 45.848]]]}}]}',
    '["itiLungolago"]',
    '["poiBasilica", "poiPonte", "poiPalazzo"]',
    'moma.lecco', 'sample-token', 13, 14
);

INSERT INTO Itinerario (objectId, localizableName, localizableText, images, gpx, pois) VALUES (
    'itiLungolago',
    '{"IT": "Il lungolago", "EN": "The lakefront"}',
    '{"IT": "Dal [ponte](poiPonte) alla basilica lungo il lago.", "EN": "From the [bridge](poiPonte) to the basilica along the lake."}',
    '["lungolago.png"]',
    'lungolago.gpx',
    '["poiPonte", "poiBasilica", "poiPalazzo"]'
);

INSERT INTO PuntoInteresse (objectId, localizableName, localizableText, images, latitude, longitude, address, tel, email, www, externalObjectId) VALUES
    ('poiBasilica', '{"IT": "Basilica di San Nicolò", "EN": "Basilica of San Nicolò"}',
     '{"IT": "La basilica con il campanile detto *il Matitone*.", "EN": "The basilica with the bell tower called *il Matitone*."}',
     '["basilica.png"]', 45.8555, 9.3925, 'Piazza Cappellari 1, Lecco', '0341 111111', 'basilica@example.org', 'www.example.org/basilica', 'ObjMuseo01'),
    ('poiPonte', '{"IT": "Ponte Azzone Visconti", "EN": "Azzone Visconti bridge"}',
     '{"IT": "Il ponte medievale sull''Adda.", "EN": "The medieval bridge over the Adda."}',
     '["ponte.png"]', 45.8500, 9.3880, 'Ponte Azzone Visconti, Lecco', NULL, NULL, NULL, NULL),
    ('poiPalazzo', '{"IT": "Palazzo delle Paure", "EN": "Palazzo delle Paure"}',
     '{"IT": "Sede di mostre d''arte.", "EN": "Home of art exhibitions."}',
     '["palazzo.png"]', 45.8561, 9.3935, 'Piazza XX Settembre 22, Lecco', '0341 222222', NULL, NULL, NULL);

INSERT INTO PaginaStatica (objectId, localizableName, localizableText, images, itinerari, pois) VALUES (
    'pagStoria',
    '{"IT": "La storia di Lecco", "EN": "The history of Lecco"}',
    '{"IT": "Lecco è la città dei *Promessi sposi*. Parti dal [lungolago](itiLungolago) o visita la [basilica](poiBasilica).", "EN": "Lecco is the town of *The Betrothed*. Start from the [lakefront](itiLungolago) or visit the [basilica](poiBasilica)."}',
    '["storia.png"]',
    '["itiLungolago"]',
    '["poiBasilica"]'
);
